/*
 * On cancel of the network-error alert, dismisses and clears the owner's progress dialog, then
 * tells the callback the flow was cancelled.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    private DialogRunnable parent;

    DialogCancelListener2(DialogRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.parent.owner.progressDialog.dismiss();
        this.parent.owner.progressDialog = null;
        this.parent.callback.onCancel();
    }
}
