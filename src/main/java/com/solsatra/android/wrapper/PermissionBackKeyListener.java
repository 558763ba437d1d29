package com.solsatra.android.wrapper;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * OnKeyListener for back press on the redirect dialog.
 */
final class PermissionBackKeyListener implements DialogInterface.OnKeyListener {
    private String exitText;

    PermissionBackKeyListener(PermissionRationaleDialog owner, String exitText) {
        this.exitText = exitText;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Returning false lets the event continue as normal after the back key is handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppPaths.handleBackKey(this.exitText);
        }
        return false;
    }
}
