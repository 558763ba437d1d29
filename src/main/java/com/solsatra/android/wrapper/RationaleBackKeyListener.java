package com.solsatra.android.wrapper;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * OnKeyListener for back press on the Rationale Dialog
 */
final class RationaleBackKeyListener implements DialogInterface.OnKeyListener {
    private String exitText;

    RationaleBackKeyListener(PermissionRationaleDialog owner, String exitText) {
        this.exitText = exitText;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // The event is not consumed, and since the dialog is not cancelable it stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppPaths.handleBackKey(this.exitText);
        }
        return false;
    }
}
