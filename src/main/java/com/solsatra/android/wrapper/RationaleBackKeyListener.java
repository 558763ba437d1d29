package com.solsatra.android.wrapper;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * OnKeyListener for back press on the Rationale Dialog
 */
final class RationaleBackKeyListener implements DialogInterface.OnKeyListener {
    private String key;

    RationaleBackKeyListener(PermissionRationaleDialog owner, String str) {
        this.key = str;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // Key code 4 is KEYCODE_BACK. The event is not consumed, and since the dialog is not
        // cancelable it stays open.
        if (i == 4) {
            AppPaths.handleBackKey(this.key);
        }
        return false;
    }
}
