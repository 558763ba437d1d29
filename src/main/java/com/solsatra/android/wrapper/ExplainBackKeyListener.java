package com.solsatra.android.wrapper;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back key on the explanation dialog: hands its text to the app's exit routine.
 */
final class ExplainBackKeyListener implements DialogInterface.OnKeyListener {
    private String exitText = null;

    ExplainBackKeyListener(ExplainDialogRunnable owner, String exitText) {
        this.exitText = exitText;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppPaths.handleBackKey(exitText);
        }
        // Returning false leaves the key unconsumed, so the dialog still does its own back
        // handling after the exit routine runs.
        return false;
    }
}
