/*
 * Button handler for the no-network popup built by ErrorDialogTask. It opens the system Wi-Fi
 * settings screen, then finishes the checker's activity and kills the process, so the app must be
 * relaunched after connecting.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.subscription;

import android.content.Intent;
import android.os.Process;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.PopupCallback;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.PopupDialog;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;

class SettingsClickListener
  implements PopupCallback
{
  final ErrorDialogTask owner;
  
  SettingsClickListener(ErrorDialogTask paramErrorDialogTask)
  {
    owner = paramErrorDialogTask;
  }
  
  @Override
  public void onPopupAction(PopupDialog dialog)
  {
    Logger.log(SubscriptionChecker.TAG, "Go to setting phone");
    
    Intent intent = new Intent("android.settings.WIFI_SETTINGS");
    intent.addFlags(268435456);
    GameConfig.getInstance().getContext().startActivity(intent);
    

    // The owner chain reaches the SubscriptionChecker through ErrorDialogTask to close its
    // activity.
    owner.owner.activity.finish();
    Process.killProcess(Process.myPid());
  }
}
