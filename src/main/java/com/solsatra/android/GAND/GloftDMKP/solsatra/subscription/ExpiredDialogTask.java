/*
 * Runs on the UI thread, posted by SubscriptionChecker.showExpiredDialog, and picks the popup
 * content from the validator's last error. Image, title, message and button text are chosen per
 * error from StringResources and the full subscription config. The popup is shown with a
 * DialogDismissListener, which repeats the same error check to decide between the shop and plain
 * exit.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.subscription;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.PopupBuilder;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.InterfaceConfigManager;
import com.solsatra.android.GAND.GloftDMKP.solsatra.session.AppSettingsUtils;

class ExpiredDialogTask
  implements Runnable
{
  final SubscriptionChecker owner;
  
  ExpiredDialogTask(SubscriptionChecker paramSubscriptionChecker)
  {
    owner = paramSubscriptionChecker;
  }
  
  @Override
  public void run()
  {
    String url = null;
    // These defaults are kept only in the ERROR_LICENSE_EXPIRED branch; each other branch
    // overwrites the message and button text.
    String message = owner.settings.getString("SUB_GAME_NOT_AVAILABLE_MESSAGE");
    String buttonTxt = owner.settings.getString("SUB_GAME_NOT_AVAILABLE_BUTTON");
    String mess = owner.settings.getString("SUB_EXPIRED_MESSAGE");
    String title;
    if (owner.validator.getLastError() == SubscriptionError.ERROR_LICENSE_EXPIRED) {
      url = InterfaceConfigManager.getFullSubscriptionConfig().getContentImageLocked();
      title = owner.settings.getString("SUB_GAME_NOT_AVAILABLE_TITLE");
    } else if (owner.validator.getLastError() == SubscriptionError.ERROR_NO_SUBSCRIPTION) {
      url = InterfaceConfigManager.getFullSubscriptionConfig().getContentImageError();
      title = owner.settings.getString("SUB_EXPIRED_TITLE");
      buttonTxt = owner.settings.getString("SUB_EXPIRED_BUTTON");
      message = mess;
    } else if (owner.validator.getLastError() == SubscriptionError.ERROR_USER_PENDING) {
      url = InterfaceConfigManager.getFullSubscriptionConfig().getContentImageLocked();
      message = owner.settings.getString("SUB_PERIOD_IS_OVER");
      buttonTxt = owner.settings.getString("GO_TO_SHOP");
      // A pending user gets an empty title and a go-to-shop button, with the locked image.
      title = "";
    } else {
      url = InterfaceConfigManager.getFullSubscriptionConfig().getContentImageConnection();
      title = owner.settings.getString("SUB_NO_INTERNET_TITLE");
      message = owner.settings.getString("SUB_ERROR");
      buttonTxt = owner.settings.getString("OK");
    }
    PopupBuilder builder = new PopupBuilder(AppSettingsUtils.getContext(), InterfaceConfigManager.getFullSubscriptionConfig());
    
    builder.setContentImageUrl(url).setTitle(title).setMessage(message).setRightButton(buttonTxt, new DialogDismissListener(this));
    // The shown dialog is kept on the checker's dialog field.
    owner.dialog = builder.show();
  }
}
