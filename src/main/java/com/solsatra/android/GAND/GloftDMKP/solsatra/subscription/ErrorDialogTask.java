/*
 * Builds the no-network popup that SubscriptionChecker.showDialog posts to the UI thread. The
 * message text is HTML with a game-name placeholder, and the single right button hands off to
 * SettingsClickListener. The built popup is stored on the checker's infoDialog field.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.subscription;

import android.text.Html;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.PopupBuilder2;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.InterfaceConfigManager;
import com.solsatra.android.GAND.GloftDMKP.solsatra.session.AppSettingsUtils;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;

class ErrorDialogTask
  implements Runnable
{
  ErrorDialogTask(SubscriptionChecker paramSubscriptionChecker, String paramMessage, String paramTitle, String paramButtonText)
  {
    owner = paramSubscriptionChecker;
    message = paramMessage;
    title = paramTitle;
    buttonText = paramButtonText;
  }
  

  final SubscriptionChecker owner;
  final String message;
  final String title;
  final String buttonText;
  
  @Override
  public void run()
  {
    PopupBuilder2 builder = new PopupBuilder2(AppSettingsUtils.getContext(), InterfaceConfigManager.getSimpleSubscriptionConfig());
    String appname = GameConfig.getInstance().getAppName();
    // Every literal {GAME_NAME} is replaced with the configured app name before the text is parsed
    // as HTML, so the name is treated as markup too.
    String formatted = message.replace("{GAME_NAME}", appname);
    // The image comes from the updating config's connection image, while the popup layout uses the
    // simple subscription config passed to the builder.
    builder.setContentImageUrl(InterfaceConfigManager.getSimpleUpdatingConfig().getContentImageConnection());
    builder.setTitle(title).setMessage(Html.fromHtml(formatted)).setRightButton(buttonText, new SettingsClickListener(this));
    owner.infoDialog = builder.build();
  }
}
