package com.solsatra.android.wrapper;

import android.view.View;

/**
 * OnClickListener for Cancel at the redirect dialog, using custom view
 */
final class CancelButtonListener implements View.OnClickListener {
    private PermissionRationaleDialog request;

    CancelButtonListener(PermissionRationaleDialog permissionRequest) {
        this.request = permissionRequest;
    }

    @Override
    public final void onClick(View view) {
        // Gives the same -2 result as PermissionCancelListener, so either redirect cancel path
        // looks the same to the caller.
        this.request.permission.setResult(-2);
        this.request.permission.finish();
    }
}
