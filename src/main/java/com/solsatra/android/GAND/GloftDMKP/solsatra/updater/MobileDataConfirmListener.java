/*
 * Starts the update download once the user accepts using mobile data. It turns the owner's
 * existing dialog into a non-cancelable downloading view at zero progress, starts a GET download,
 * and records the downloading state.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.updater;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.PopupCallback;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.PopupDialog;

class MobileDataConfirmListener implements PopupCallback {
    final ErrorDialogTask parent;

    MobileDataConfirmListener(ErrorDialogTask parent) {
        this.parent = parent;
    }

    @Override
    public void onPopupAction(PopupDialog popup) {
        // The owner's dialog is used here without a null check, so it must already exist when this
        // button is pressed.
        this.parent.owner.dialog.setTitle(this.parent.owner.strings.getString("UPDATING"));
        this.parent.owner.dialog.setMessage(this.parent.owner.strings.getString("UPDATE_DOWNLOADING"));
        this.parent.owner.dialog.setProgress(0);
        this.parent.owner.dialog.setCancelable(false);
        this.parent.owner.versionInfo.setMethod(HttpMethod.GET);
        this.parent.owner.versionInfo.startDownload(this.parent.owner.dialog);
        this.parent.owner.setState(UpdateState.ST_NEW_VERSION_DOWNLOAD);
        popup.dismiss();
    }
}
