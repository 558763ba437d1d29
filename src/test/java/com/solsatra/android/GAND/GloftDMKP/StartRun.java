package com.solsatra.android.GAND.GloftDMKP;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solsatra.android.GAND.GloftDMKP.solsatra.wrapper.WrapperStart;

import example.wrapper.KidsProfileProvider;
import example.wrapper.WrapperServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.solsatra.gllib.test.MidletRunner;
import org.robolectric.annotation.Config;

/**
 * The start command (README): runs the program as Android would and prints what it does.
 * {@code -Dlaunch=launcher} starts from the manifest's launcher, the licence wrapper's checks, which end in the licence
 * refusal; {@code -Dlaunch=start} starts at Start, behind those checks, and ends at StateLogo's MASTER-VERSION check,
 * which stays in force; by default the run begins behind that check too (GameRun.behindChecks) and runs -Dframes frames
 * (default 600). Every mode starts the licence wrapper's servers (stubs/example/wrapper), prints the requests they
 * answered and stops them at its end.
 */
@RunWith(MidletRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartRun {
    @Test
    public void run() throws Exception {
        // The licence wrapper's servers, in every mode: the game's tracker uploads to their tracking host.
        WrapperServices servers = WrapperServices.start(WrapperServices.PORT);
        WrapperServices time = WrapperServices.start(WrapperServices.TIME_PORT);
        try {
            if ("launcher".equals(System.getProperty("launch"))) {
                Robolectric.setupContentProvider(KidsProfileProvider.class, KidsProfileProvider.AUTHORITY);
                Robolectric.buildActivity(WrapperStart.class).setup();
                for (int i = 0; i < 200; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(50);
                }
            } else {
                GameRun run = "start".equals(System.getProperty("launch")) ? GameRun.launch() : GameRun.behindChecks();
                run.frames(Integer.getInteger("frames", 600));
            }
        } finally {
            for (WrapperServices.Request r : servers.getRequests()) {
                GameRun.print("request: " + r.method + " " + r.path);
            }
            servers.stop();
            time.stop();
        }
    }
}
