/*
 * Makes the back key cancel the network-error alert, which is built as not cancelable.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyListener implements DialogInterface.OnKeyListener {
    private DialogRunnable parent;

    DialogKeyListener(DialogRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.cancel();
            this.parent.callback.onCancel();
        }
        // Returning false leaves the key unconsumed; dialog.cancel() also fires the alert's cancel
        // listener, which calls onCancel again.
        return false;
    }
}
