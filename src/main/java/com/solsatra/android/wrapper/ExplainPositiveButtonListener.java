package com.solsatra.android.wrapper;

import android.view.View;

/**
 * Accept button of the custom layout: requests all listed permissions with request code 0.
 */
final class ExplainPositiveButtonListener implements View.OnClickListener {
    private ExplainDialogRunnable owner = null;

    ExplainPositiveButtonListener(ExplainDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // The grant results come back to the activity's onRequestPermissionsResult with request
        // code 0.
        owner.activity.requestPermissions(owner.permissions, 0);
    }
}
