/*
 * Handles the left button of the update error popup. A mandatory update that failed for a reason
 * other than no internet closes the app. Every other case ends the update flow and closes the
 * popup and the owner's dialog.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.updater;

import android.os.Process;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.PopupCallback;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.PopupDialog;

class ErrorDialogOkListener implements PopupCallback {
    final boolean isNoInternet;
    final ErrorDialogTask parent;

    ErrorDialogOkListener(ErrorDialogTask parent, boolean isNoInternet) {
        this.parent = parent;
        this.isNoInternet = isNoInternet;
    }

    @Override
    public void onPopupAction(PopupDialog popup) {
        // Without internet, even a mandatory update only ends the flow and does not kill the
        // process.
        if (this.parent.mandatory && !this.isNoInternet) {
            this.parent.owner.activity.finish();
            Process.killProcess(Process.myPid());
        } else {
            this.parent.owner.finishUpdate();
            popup.dismiss();
            if (this.parent.owner.dialog != null) {
                this.parent.owner.dialog.dismiss();
            }
        }

    }
}
