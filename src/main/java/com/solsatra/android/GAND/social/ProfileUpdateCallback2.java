/*
 * Finishes a successful cloud upload once the standard profile refresh requested by
 * CloudSaveHandler returns. Both outcomes stamp lastRewardTime, clear the saving flag and notify
 * the handler's callback if there is one. Only CODE_SKIP saves show a message and close the
 * loading layer. On success, flagI is cleared and user data is saved before the callback gets
 * null. A failed refresh forwards its status even though the upload itself succeeded.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.LoadingLayer;
import com.solsatra.callback.ResultCallback;
import com.solsatra.gllib.GLLib;

final class ProfileUpdateCallback2 implements ResultCallback {
  private CloudSaveHandler parent;
  
  ProfileUpdateCallback2(CloudSaveHandler parent) {
    this.parent = parent;
  }
  
  @Override
  public final void onStatus(int status) {
    Log2.reservedLog("DMKOnline: putSaveGameToCloud: Standard Profile Could not be Updated correctly");
    if (this.parent.saveMode == ActionCodes.CODE_SKIP) {
      ScreenManager.showMessage("Savegame stored in Cloud correctly but error when Refreshing Profile");
      LoadingLayer.close();
    } 
    DmkOnline.userData.lastRewardTime = GLLib.getCurrentTime();
    DmkOnline.setSavingInProgress(false);
    if (this.parent.callback != null)
      this.parent.callback.onStatus(status); 
  }
  
  @Override
  public final void onData(Object data) {
    Log2.reservedLog("DMKOnline: putSaveGameToCloud: Standard Profile Updated correctly. FINISH THE PROCESS AND ");
    if (this.parent.saveMode == ActionCodes.CODE_SKIP) {
      ScreenManager.showMessage("Savegame stored in Cloud correctly");
      LoadingLayer.close();
    } 
    DmkOnline.userData.lastRewardTime = GLLib.getCurrentTime();
    if (DmkOnline.userData.flagI)
      DmkOnline.userData.flagI = false; 
    DmkOnline.saveUserData();
    DmkOnline.setSavingInProgress(false);
    if (this.parent.callback != null)
      this.parent.callback.onData(null); 
  }
}
