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
        // Key code 4 is KEYCODE_BACK. The event is not consumed, and since the dialog is not
        // cancelable it stays open.
        if (keyCode == 4) {
            AppPaths.handleBackKey(this.exitText);
        }
        return false;
    }
}
