/*
 * Handles the rationale dialog's negative builder button. It sets result code -1 on the shared
 * GamePermission and finishes it, which is the same code SkipClickListener sends from the custom
 * layout.
 */
package com.solsatra.android.wrapper;

import android.content.DialogInterface;

/**
 * OnClickListener for the negative button of the rationale dialog.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
    private PermissionRationaleDialog request;

    DismissClickListener(PermissionRationaleDialog permissionRequest) {
        this.request = permissionRequest;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.request.permission.setResult(-1);
        this.request.permission.finish();
    }
}
