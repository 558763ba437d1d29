/*
 * Handles the action on the update dialog. When mobile data is connected, it first shows the
 * mobile-data warning popup. Otherwise it turns the same dialog into a non-cancelable progress
 * view and starts the GET download. Either way it moves UpdateManager into the matching state for
 * runStateMachine to poll.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.updater;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.AlertDialog2;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.DialogActionListener;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.session.AppSettingsUtils;

class UpdateNowButtonListener implements DialogActionListener {
   final UpdateDialogTask parent;

   UpdateNowButtonListener(UpdateDialogTask parent) {
      this.parent = parent;
   }

   /**
    * Unlike MobileDataCancelListener, this never checks getCurrentConnectivityType, so with no
    * network at all the download still starts and its failure is handled in
    * ST_NEW_VERSION_DOWNLOAD.
    */
   @Override
   public void onDialogAction(AlertDialog2 dialog) {
      // Network type 0 is the mobile data connection
      NetworkInfo mobileInfo = ((ConnectivityManager) AppSettingsUtils.getContext().getSystemService("connectivity")).getNetworkInfo(0);
      NetworkInfo.State state = mobileInfo != null ? mobileInfo.getState() : null;
      Logger.log("Updated", "mobile: " + state);
      if (state == NetworkInfo.State.CONNECTED) {
         parent.owner.showErrorDialog("", parent.owner.strings.getString("UPDATE_MOBILE_DATA_MESSAGE"), parent.owner.strings.getString("CANCEL"), parent.owner.strings.getString("DOWNLOAD"), parent.owner.versionInfo.isMandatory());
         parent.owner.setState(UpdateState.ST_NEW_VERSION_MOBILE_DATA_DOWNLOAD);
      } else {
         dialog.setTitle(parent.owner.strings.getString("UPDATING"));
         dialog.setMessage(parent.owner.strings.getString("UPDATE_DOWNLOADING"));
         dialog.setProgress(0);
         dialog.setCancelable(false);
         parent.owner.versionInfo.setMethod(HttpMethod.GET);
         // The clicked dialog, not owner.dialog, becomes the progress display for this download.
         parent.owner.versionInfo.startDownload(dialog);
         parent.owner.setState(UpdateState.ST_NEW_VERSION_DOWNLOAD);
      }

   }
}
