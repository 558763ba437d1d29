/*
 * Handles the alert's "Ok" button exactly like a cancel: the owner's progress dialog is dismissed
 * and cleared, then the callback's onCancel runs.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    private DialogRunnable parent;

    DialogClickListener(DialogRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.parent.owner.progressDialog.dismiss();
        this.parent.owner.progressDialog = null;
        this.parent.callback.onCancel();
    }
}
