/*
 * Handles the redirect dialog's positive builder button. It raises GamePermission.hasResumed, sets
 * result code 0 and finishes GamePermission, and OkButtonListener does the same for the custom
 * layout, so both redirect positives agree.
 */
package com.solsatra.android.wrapper;

import android.content.DialogInterface;

/**
 * OnClickListener for the positive button of the redirect dialog.
 */
final class PermissionAcceptListener implements DialogInterface.OnClickListener {
    private PermissionRationaleDialog request;

    PermissionAcceptListener(PermissionRationaleDialog permissionRequest) {
        this.request = permissionRequest;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        GamePermission.hasResumed = true;
        this.request.permission.setResult(0);
        this.request.permission.finish();
    }
}
