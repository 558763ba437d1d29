package com.solsatra.android.wrapper;

import android.view.View;

/**
 * OnClickListener for the positive button of the redirect dialog, using
 * custom view
 */
final class OkButtonListener implements View.OnClickListener {
    private PermissionRationaleDialog request;

    OkButtonListener(PermissionRationaleDialog permissionRequest) {
        this.request = permissionRequest;
    }

    @Override
    public final void onClick(View view) {
        // Same result and flag as PermissionAcceptListener, so both redirect accept paths report
        // 0.
        GamePermission.hasResumed = true;
        this.request.permission.setResult(0);
        this.request.permission.finish();
    }
}
