package com.solsatra.android.GAND.GloftDMKP.solsatra.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftDMKP.R;
import com.solsatra.android.GAND.GloftDMKP.solsatra.wrapper.WrapperStart;
import com.solsatra.gllib.test.MidletRunner;

import example.wrapper.KidsProfileProvider;
import example.wrapper.WrapperServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 18, the update answers of the launcher's version check: an optional update can be put off and the checks go
 * on (to the licence refusal); a required one cannot, and its download failing ends in the failure dialog, with
 * the licence never asked.
 */
@RunWith(MidletRunner.class)
public class UpdateAnswerTest {
    private WrapperServices servers;
    private WrapperServices time;

    @Before
    public void start() throws Exception {
        servers = WrapperServices.start(WrapperServices.PORT);
        time = WrapperServices.start(WrapperServices.TIME_PORT);
        Robolectric.setupContentProvider(KidsProfileProvider.class, KidsProfileProvider.AUTHORITY);
    }

    @After
    public void stop() throws Exception {
        servers.stop();
        time.stop();
    }

    private static String text(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        return view instanceof TextView ? String.valueOf(((TextView) view).getText()) : null;
    }

    /** Waits for the dialog that shows the text in the view, as the wrapper's thread brings it up. */
    private static Dialog shown(int id, String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && text.equals(text(dialog, id))) {
                    return dialog;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    private boolean asked(String path) {
        for (WrapperServices.Request request : servers.getRequests()) {
            if (request.path.startsWith(path)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void optionalUpdateIsPutOffAndTheChecksGoOn() throws Exception {
        servers.setLatestVersion("9.0.0", "1.0.0", false);
        Robolectric.buildActivity(WrapperStart.class).setup();
        Dialog update = shown(R.id.gl_wp_popupMessageTv, "A new version is available.");
        assertNotNull("the update is offered", update);
        assertEquals("Later", text(update, R.id.gl_wp_popupButtonLeft));
        update.findViewById(R.id.gl_wp_popupButtonLeft).performClick();

        assertNotNull("the checks go on to the licence refusal",
                shown(R.id.gl_wp_popupMessageTv, "This copy of Kingdoms has no valid licence."));
        assertTrue(asked("/drm"));
    }

    @Test
    public void aTwoDigitVersionPartIsNewer() throws Exception {
        // The installed version is 1.7.3; 1.10.0 is newer, part by part.
        servers.setLatestVersion("1.10.0", "1.0.0", false);
        Robolectric.buildActivity(WrapperStart.class).setup();
        assertNotNull("the update is offered", shown(R.id.gl_wp_popupMessageTv, "A new version is available."));
        assertFalse(asked("/drm"));
    }

    @Test
    public void requiredUpdateCannotBePutOffAndItsFailedDownloadIsShown() throws Exception {
        servers.setLatestVersion("9.0.0", "1.0.0", true);
        Robolectric.buildActivity(WrapperStart.class).setup();
        Dialog update = shown(R.id.gl_wp_popupMessageTv, "This update is required.");
        assertNotNull("the update is required", update);
        assertEquals("no way to put it off", View.GONE, update.findViewById(R.id.gl_wp_popupButtonLayoutLeft).getVisibility());

        update.findViewById(R.id.gl_wp_popupButtonRight).performClick();
        // The device is on mobile data: the player confirms the download.
        Dialog mobileData = shown(R.id.gl_wp_simplePopupRightButton, "Download");
        assertNotNull(mobileData);
        mobileData.findViewById(R.id.gl_wp_simplePopupRightButton).performClick();

        Dialog failed = shown(R.id.gl_wp_simplePopupRightButton, "Try again");
        assertNotNull("the download is not served: the failure is shown", failed);
        assertTrue(asked("/update/download"));
        assertFalse("the licence is not asked before the update", asked("/drm"));
    }
}
