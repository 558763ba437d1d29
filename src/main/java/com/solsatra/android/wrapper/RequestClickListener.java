/*
 * Handles the request dialog's builder positive button by requesting the owner's permissions on
 * its activity with request code 0.
 */
package com.solsatra.android.wrapper;

import android.content.DialogInterface;

final class RequestClickListener implements DialogInterface.OnClickListener {

    private RequestDialogRunnable owner = null;

    RequestClickListener(RequestDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.activity.requestPermissions(owner.permissions, 0);
    }
}
