package com.solsatra.android.GAND.GloftDMKP.solsatra.Interface;

import android.app.Activity;

/**
 * Tells the check loop when the wrapper's dialogs can be shown: init posts a marker to the
 * activity's UI thread, and isReady turns true once the UI thread has run it. A later init for
 * another activity starts over.
 */
public class DialogHelper {

    private static Activity activity;
    private static volatile boolean ready = false;

    public static synchronized void init(final Activity owner) {
        // The same activity again keeps the current ready state and posts nothing.
        if (owner == activity) {
            return;
        }
        activity = owner;
        // Cleared before posting, so isReady stays false until the new activity's UI thread has
        // run the marker.
        ready = false;
        owner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PopupDialog.applyImmersiveMode(owner.getWindow());
                ready = true;
            }
        });
    }

    public static boolean isReady() {
        return ready;
    }
}
