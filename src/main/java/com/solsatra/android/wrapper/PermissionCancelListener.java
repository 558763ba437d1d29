/*
 * Handles the redirect dialog's negative builder button by setting result code -2 on
 * GamePermission and finishing it, without touching hasResumed. CancelButtonListener sends the
 * same code from the custom layout.
 */
package com.solsatra.android.wrapper;

import android.content.DialogInterface;

/**
 * OnClickListener for the negative button of the redirect dialog.
 */
final class PermissionCancelListener implements DialogInterface.OnClickListener {
    private PermissionRationaleDialog request;

    PermissionCancelListener(PermissionRationaleDialog permissionRequest) {
        this.request = permissionRequest;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.request.permission.setResult(-2);
        this.request.permission.finish();
    }
}
