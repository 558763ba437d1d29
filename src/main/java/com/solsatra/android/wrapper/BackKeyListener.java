package com.solsatra.android.wrapper;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back key handler shared by the request dialog; it hands the exit text to the app's exit routine.
 */
final class BackKeyListener implements DialogInterface.OnKeyListener {

    private String exitText = null;

    BackKeyListener(RequestDialogRunnable owner, String exitText) {
        this.exitText = exitText;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false leaves the event unconsumed, and the handler fires for both down and up
        // events.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppPaths.handleExit(exitText);
        }
        return false;
    }
}
