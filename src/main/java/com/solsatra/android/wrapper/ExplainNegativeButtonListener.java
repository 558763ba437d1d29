package com.solsatra.android.wrapper;

import android.view.View;

/**
 * Decline button of the custom layout when nothing is pending: ends the activity with result -1 (RESULT_OK).
 */
final class ExplainNegativeButtonListener implements View.OnClickListener {
    private ExplainDialogRunnable owner = null;

    ExplainNegativeButtonListener(ExplainDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // The result must be set before finish() to reach the caller; -1 is Activity.RESULT_OK.
        owner.activity.setResult(-1);
        owner.activity.finish();
    }
}
