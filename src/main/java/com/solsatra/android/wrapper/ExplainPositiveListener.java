/*
 * Handles the explain dialog's builder positive button by requesting the owner's permissions
 * again, with request code 0, on the owner's activity.
 */
package com.solsatra.android.wrapper;

import android.content.DialogInterface;

final class ExplainPositiveListener implements DialogInterface.OnClickListener {

    private ExplainDialogRunnable owner = null;

    ExplainPositiveListener(ExplainDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.activity.requestPermissions(owner.permissions, 0);
    }
}
