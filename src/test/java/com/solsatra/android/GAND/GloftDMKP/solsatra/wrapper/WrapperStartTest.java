package com.solsatra.android.GAND.GloftDMKP.solsatra.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftDMKP.R;
import com.solsatra.android.GAND.GloftDMKP.solsatra.sensor.SensorDescriptorImpl;
import com.solsatra.android.GAND.GloftDMKP.solsatra.sensor.SensorInfo;

import example.wrapper.KidsProfileProvider;
import example.wrapper.WrapperServices;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import com.solsatra.gllib.test.MidletRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the launcher runs the licence wrapper's checks, which end in the licence refusal; the game never starts. */
@RunWith(MidletRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the wrapper keeps its first context: the prompt's test comes first
public class WrapperStartTest {
    private static String text(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        return view instanceof TextView ? String.valueOf(((TextView) view).getText()) : null;
    }

    /** Runs the main thread until a dialog shows whose button reads label; null when none does. */
    private static Dialog shown(int button, String label) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && label.equals(text(dialog, button))) {
                    return dialog;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void launchEndsInTheLicenceRefusal() throws Exception {
        WrapperServices servers = WrapperServices.start(WrapperServices.PORT);
        WrapperServices time = WrapperServices.start(WrapperServices.TIME_PORT);
        try {
            Robolectric.setupContentProvider(KidsProfileProvider.class, KidsProfileProvider.AUTHORITY);
            WrapperStart start = Robolectric.buildActivity(WrapperStart.class).setup().get();
            Dialog refusal = shown(R.id.gl_wp_popupButtonRight, "OK");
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

    /**
     * Offline, the version check's notice is put off ("Later"); then the licence check, which cannot ask its server,
     * asks for a connection; its button opens the Wi-Fi settings, and the game never starts.
     */
    @Test
    public void connectionPromptWhenOffline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.setupContentProvider(KidsProfileProvider.class, KidsProfileProvider.AUTHORITY);
        WrapperStart start = Robolectric.buildActivity(WrapperStart.class).setup().get();
        Dialog update = shown(R.id.gl_wp_simplePopupLeftButton, "Later");
        assertEquals("No Internet connection.", text(update, R.id.gl_wp_simplePopupMessageTv));
        update.findViewById(R.id.gl_wp_simplePopupLeftButton).performClick();
        Dialog prompt = shown(R.id.gl_wp_simplePopupRightButton, "Settings");
        assertNotNull("the connection prompt is shown", prompt);
        assertTrue(text(prompt, R.id.gl_wp_simplePopupMessageTv).contains("needs an Internet connection"));
        prompt.findViewById(R.id.gl_wp_simplePopupRightButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(start.isFinishing());
        assertNull("the game is not started", shadowOf(app).getNextStartedActivity());
    }

    /** The accelerometer's axis names are spelled as its infos (and readings) name the axes: matching an info's name finds it. */
    @Test
    public void sensorInfoNamesMatchTheAxisNames() {
        SensorDescriptorImpl accelerometer = new SensorDescriptorImpl();
        for (SensorInfo info : accelerometer.getSensorInfos()) {
            assertEquals(info.getName(), accelerometer.matchName(info.getName()));
        }
    }
}
