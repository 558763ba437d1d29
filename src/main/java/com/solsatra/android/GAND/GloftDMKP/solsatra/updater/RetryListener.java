/*
 * Retry button of the no-internet error popup: it moves the owner back to the new-version check
 * state and closes the popup.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.updater;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.PopupCallback;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.PopupDialog;

class RetryListener implements PopupCallback {
    final ErrorDialogTask parent;

    RetryListener(ErrorDialogTask parent) {
        this.parent = parent;
    }

    @Override
    public void onPopupAction(PopupDialog popup) {
        this.parent.owner.setState(UpdateState.ST_NEW_VERSION_CHECK);
        popup.dismiss();
    }
}
