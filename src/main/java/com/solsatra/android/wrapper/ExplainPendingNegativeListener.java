package com.solsatra.android.wrapper;

import android.content.DialogInterface;

/**
 * Builder-level decline while required permissions are still pending: ends the activity with result -2, which quits the game.
 */
final class ExplainPendingNegativeListener implements DialogInterface.OnClickListener {
    private ExplainDialogRunnable owner = null;

    ExplainPendingNegativeListener(ExplainDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Declining while a required permission is still missing ends the game (result -2).
        owner.activity.setResult(-2);
        // The result is already set when finish() runs; which button fired the click is not looked
        // at.
        owner.activity.finish();
    }
}
