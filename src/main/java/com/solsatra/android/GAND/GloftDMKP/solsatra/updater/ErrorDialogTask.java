/*
 * Builds and shows the update error popup, choosing its image and right-hand button by comparing
 * the message with the owner's localized strings. The left button always gets
 * ErrorDialogOkListener. The right button retries the version check, confirms a download over
 * mobile data, or gets MobileDataCancelListener. The shown popup is stored as the owner's
 * errorDialog.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.updater;

import android.text.Html;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.PopupBuilder2;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.InterfaceConfigManager;
import com.solsatra.android.GAND.GloftDMKP.solsatra.session.AppSettingsUtils;

class ErrorDialogTask implements Runnable {
   final boolean mandatory;
   final String message;
   final UpdateManager owner;
   final String retryText;
   final String title;
   final String laterText;

   ErrorDialogTask(UpdateManager owner, String message, String title, String laterText, boolean mandatory, String retryText) {
       this.owner = owner;
       this.message = message;
       this.title = title;
       this.laterText = laterText;
       this.mandatory = mandatory;
       this.retryText = retryText;
   }

   @Override
   public void run() {
      PopupBuilder2 builder = new PopupBuilder2(AppSettingsUtils.getContext(), InterfaceConfigManager.getSimpleUpdatingConfig());
      // The no-internet case is found by exact text equality, so callers must pass exactly that
      // localized string for the connection image and retry button to appear.
      boolean isNoInternet = this.message.equals(this.owner.strings.getString("UPDATE_NO_INTERNET_MESSAGE"));
      if (isNoInternet) {
         builder.setContentImageUrl(InterfaceConfigManager.getSimpleUpdatingConfig().getContentImageConnection());
      }

      builder.setTitle(this.title).setMessage(Html.fromHtml(this.message)).setLeftButton(this.laterText, new ErrorDialogOkListener(this, isNoInternet));
      if (isNoInternet) {
         builder.setRightButton(this.retryText, new RetryListener(this));
      } else if (this.message.equals(this.owner.strings.getString("UPDATE_MOBILE_DATA_MESSAGE"))) {
         builder.setRightButton(this.retryText, new MobileDataConfirmListener(this));
      } else {
         // Any message other than the no-internet and mobile-data strings falls through to this
         // branch.
         builder.setRightButton(this.retryText, new MobileDataCancelListener(this));
      }

      this.owner.errorDialog = builder.show();
   }
}
