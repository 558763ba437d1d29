/*
 * Handles the rationale dialog's positive builder button. It raises the static
 * GamePermission.hasResumed flag, sets result code 1 and finishes GamePermission, the same steps
 * PermissionGrantListener runs for the custom layout button.
 */
package com.solsatra.android.wrapper;

import android.content.DialogInterface;

/**
 * OnClickListener for onPositive at the Rationale dialog
 */
final class GrantClickListener implements DialogInterface.OnClickListener {
    private PermissionRationaleDialog request;

    GrantClickListener(PermissionRationaleDialog permissionRequest) {
        this.request = permissionRequest;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        GamePermission.hasResumed = true;
        this.request.permission.setResult(1);
        this.request.permission.finish();
    }
}
