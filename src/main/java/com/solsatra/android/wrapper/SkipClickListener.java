package com.solsatra.android.wrapper;

import android.view.View;

/**
 * OnClickListener for OnNegative at the Rationale Dialog using custom view
 */
final class SkipClickListener implements View.OnClickListener {
    private PermissionRationaleDialog request;

    SkipClickListener(PermissionRationaleDialog permissionRequest) {
        this.request = permissionRequest;
    }

    @Override
    public final void onClick(View view) {
        // Gives the same -1 result as DismissClickListener, so both rationale decline paths report
        // the same way.
        this.request.permission.setResult(-1);
        this.request.permission.finish();
    }
}
