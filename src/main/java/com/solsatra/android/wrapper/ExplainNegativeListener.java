/*
 * Handles the explain dialog's builder negative button by setting result -1 (Activity.RESULT_OK)
 * on the owner's activity and then finishing it.
 */
package com.solsatra.android.wrapper;

import android.content.DialogInterface;

final class ExplainNegativeListener implements DialogInterface.OnClickListener {

    private ExplainDialogRunnable owner = null;

    ExplainNegativeListener(ExplainDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.activity.setResult(-1);
        owner.activity.finish();
    }
}
