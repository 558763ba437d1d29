/*
 * Ends a failed cloud upload that offered no retry. Whatever the profile refresh returns, it logs
 * the result and clears the saving flag, which stays set until then. The CloudSaveHandler argument
 * is not kept.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

final class SaveFailedProfileCallback implements ResultCallback {
  SaveFailedProfileCallback(CloudSaveHandler paramCloudSaveHandler) {}
  
  @Override
  public final void onStatus(int status) {
    Log2.reservedLog("DMKOnline: putSaveGameToCloud: Standard Profile Could not be Updated correctly. Even considering the save failed");
    DmkOnline.setSavingInProgress(false);
  }
  
  @Override
  public final void onData(Object data) {
    Log2.reservedLog("DMKOnline: putSaveGameToCloud: Standard Profile Updated correctly. Even considering the save failed ");
    DmkOnline.setSavingInProgress(false);
  }
}
