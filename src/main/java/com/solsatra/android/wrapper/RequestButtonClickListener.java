/*
 * Click handler for the request layout's positive button; it requests the owner's permissions on
 * the owner's activity with request code 0.
 */
package com.solsatra.android.wrapper;

import android.view.View;

final class RequestButtonClickListener implements View.OnClickListener {

    private RequestDialogRunnable owner = null;

    RequestButtonClickListener(RequestDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.activity.requestPermissions(owner.permissions, 0);
    }
}
