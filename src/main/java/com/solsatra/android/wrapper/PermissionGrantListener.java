package com.solsatra.android.wrapper;

import android.view.View;

/**
 * OnClickListener for the positive button of the rationale dialog, using
 * custom view
 */
final class PermissionGrantListener implements View.OnClickListener {
    private PermissionRationaleDialog request;

    PermissionGrantListener(PermissionRationaleDialog permissionRequest) {
        this.request = permissionRequest;
    }

    @Override
    public final void onClick(View view) {
        // The flag is set before finishing, so whatever checks it on resume sees that the user
        // chose to go ahead.
        GamePermission.hasResumed = true;
        this.request.permission.setResult(1);
        this.request.permission.finish();
    }
}
