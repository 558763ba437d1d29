/*
 * Receives the result of a cloud savegame upload. On success it stamps lastRewardTime and chains a
 * standard profile refresh to ProfileUpdateCallback2, which finishes the save. On failure it
 * either offers a retry button wired to SaveRetryListener, or refreshes the profile and passes the
 * failure status to the caller's callback. saveData and slotName are kept so a retry can resend
 * the same upload.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.LoadingLayer;
import com.solsatra.callback.ResultCallback;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.RenderSurface;

final class CloudSaveHandler implements ResultCallback {
  final Integer saveMode;
  
  final ResultCallback callback;
  
  final byte[][] saveData;
  
  final String slotName;
  
  CloudSaveHandler(Integer saveMode, ResultCallback callback, byte[][] saveData, String slotName) {
    this.saveMode = saveMode;
    this.callback = callback;
    this.saveData = saveData;
    this.slotName = slotName;
  }
  
  @Override
  public final void onStatus(int status) {
    DmkOnline.userData.lastRewardTime = GLLib.getCurrentTime();
    if (this.saveMode == ActionCodes.CODE_SKIP) {
      ScreenManager.showMessage("ERROR: Couldn't save Game in Cloud");
      LoadingLayer.close();
    } 
    // This check is separate from the one above, so a mode matched there still goes through this
    // if/else. The retry button's listener gets this handler as its callback, so a failed retry
    // comes back to onStatus.
    if (this.saveMode == ActionCodes.CODE_REMOTE || this.saveMode == ActionCodes.CODE_LOCAL) {
      DmkOnline.setSavingInProgress(false);
      Log2.reservedLog("DMKOnline: putSaveGameToCloud: ERROR When requesting saving to cloud: " + status);
      RenderSurface.addButton(5000, 5000, false, new SaveRetryListener(this, this));
    } else {
      DmkOnline.refreshStandardProfile(new SaveFailedProfileCallback(this));
      Log2.reservedLog("DMKOnline: putSaveGameToCloud: ERROR When requesting saving to cloud: " + status);
      if (this.callback != null)
        this.callback.onStatus(status); 
    } 
  }
  
  @Override
  public final void onData(Object data) {
    DmkOnline.getUserData().finished = false;
    Log2.reservedLog("DMKOnline: putSaveGameToCloud: NEW Cloud Savegame stored successfully !!. Let's Update Standard Profile with progression info in that Savegame");
    DmkOnline.userData.lastRewardTime = GLLib.getCurrentTime();
    DmkOnline.refreshStandardProfile(new ProfileUpdateCallback2(this));
  }
}
