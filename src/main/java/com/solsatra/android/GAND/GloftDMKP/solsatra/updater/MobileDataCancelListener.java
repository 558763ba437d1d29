/*
 * Handles the action on an update error popup. Depending on the popup's message and the current
 * network, it switches to the mobile-data download warning, restarts the APK download on the
 * owner's progress dialog, or turns the popup into a no-internet notice and leaves it open. It
 * changes the UpdateManager reached through parent.owner, and that change is what moves
 * runStateMachine out of its waiting state.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.updater;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.PopupCallback;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.PopupDialog;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.session.AppSettingsUtils;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.DeviceInfo;

class MobileDataCancelListener implements PopupCallback {
    /**
     * Supplies the message the popup was built with and, through owner, the UpdateManager whose
     * state and dialogs this listener changes.
     */
    final ErrorDialogTask parent;

    MobileDataCancelListener(ErrorDialogTask parent) {
        this.parent = parent;
    }

    /**
     * The branches are tried in order, so while mobile data is connected a failed download always
     * goes to the mobile-data warning first, whatever getCurrentConnectivityType reports.
     */
    @Override
    public void onPopupAction(PopupDialog popup) {
        // Network type 0 is the mobile data connection
        NetworkInfo mobileInfo = ((ConnectivityManager)AppSettingsUtils.getContext().getSystemService("connectivity")).getNetworkInfo(0);
        NetworkInfo.State state = mobileInfo != null ? mobileInfo.getState() : null;
        Logger.log("Updated", "mobile: " + state);
        // Matching on the localized text means the failed-download popup must be built from
        // UPDATE_FAIL_MESSAGE unchanged, as UpdateManager does.
        if (this.parent.message.equals(this.parent.owner.strings.getString("UPDATE_FAIL_MESSAGE")) && state == NetworkInfo.State.CONNECTED) {
            this.parent.owner.showErrorDialog("", this.parent.owner.strings.getString("UPDATE_MOBILE_DATA_MESSAGE"), this.parent.owner.strings.getString("CANCEL"), this.parent.owner.strings.getString("DOWNLOAD"), this.parent.owner.versionInfo.isMandatory());
            this.parent.owner.setState(UpdateState.ST_NEW_VERSION_MOBILE_DATA_DOWNLOAD);
            popup.dismiss();
        } else if (DeviceInfo.getInstance().getCurrentConnectivityType() != 0) {
            this.parent.owner.dialog.setMessage(this.parent.owner.strings.getString("UPDATE_DOWNLOADING"));
            this.parent.owner.dialog.setProgress(0);
            this.parent.owner.versionInfo.setMethod(HttpMethod.GET);
            this.parent.owner.versionInfo.startDownload(this.parent.owner.dialog);
            this.parent.owner.setState(UpdateState.ST_NEW_VERSION_DOWNLOAD);
            popup.dismiss();
        } else {
            // The state is left unchanged and the popup stays open, so runStateMachine keeps
            // waiting until the user acts again.
            popup.setTitle(this.parent.owner.strings.getString("UPDATE_FAIL"));
            popup.setMessageText(this.parent.owner.strings.getString("UPDATE_NO_INTERNET_MESSAGE"));
        }

    }
}
