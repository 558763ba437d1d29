package com.solsatra.android.wrapper;

import android.view.View;

/**
 * Decline button of the custom layout while required permissions are pending: ends the activity with result -2, which quits the game.
 */
final class ExplainPendingNegativeButtonListener implements View.OnClickListener {
    private ExplainDialogRunnable owner = null;

    ExplainPendingNegativeButtonListener(ExplainDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Set before finish() so the starting activity receives -2 instead of the default
        // RESULT_CANCELED.
        owner.activity.setResult(-2);
        owner.activity.finish();
    }
}
