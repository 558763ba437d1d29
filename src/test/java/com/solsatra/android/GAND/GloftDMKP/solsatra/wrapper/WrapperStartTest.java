package com.solsatra.android.GAND.GloftDMKP.solsatra.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftDMKP.R;

import example.wrapper.KidsProfileProvider;
import example.wrapper.WrapperServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.solsatra.gllib.test.MidletRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the launcher runs the licence wrapper's checks, which end in the licence refusal; the game never starts. */
@RunWith(MidletRunner.class)
public class WrapperStartTest {
    private static String text(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        return view instanceof TextView ? String.valueOf(((TextView) view).getText()) : null;
    }

    @Test
    public void launchEndsInTheLicenceRefusal() throws Exception {
        WrapperServices servers = WrapperServices.start(WrapperServices.PORT);
        WrapperServices time = WrapperServices.start(WrapperServices.TIME_PORT);
        try {
            Robolectric.setupContentProvider(KidsProfileProvider.class, KidsProfileProvider.AUTHORITY);
            WrapperStart start = Robolectric.buildActivity(WrapperStart.class).setup().get();
            Dialog refusal = null;
            for (int i = 0; i < 400 && refusal == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing() && "OK".equals(text(dialog, R.id.gl_wp_popupButtonRight))) {
                        refusal = dialog;
                    }
                }
                Thread.sleep(50);
            }
            assertNotNull("the licence refusal is shown", refusal);
            boolean askedLicence = false;
            for (WrapperServices.Request request : servers.getRequests()) {
                askedLicence |= request.path.startsWith("/drm");
            }
            assertTrue("the licence server was asked", askedLicence);
            refusal.findViewById(R.id.gl_wp_popupButtonRight).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(start.isFinishing());
            assertNull("the game is not started", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            servers.stop();
            time.stop();
        }
    }
}
