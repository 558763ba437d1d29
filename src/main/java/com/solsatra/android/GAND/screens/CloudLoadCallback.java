/*
 * Shows an error message with the status code whenever a cloud savegame load reports a status;
 * delivered data is ignored.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.callback.ResultCallback;

final class CloudLoadCallback implements ResultCallback {
  CloudLoadCallback(SaveGameScreen owner){
  }
  @Override
  public final void onData(Object o){
    // nothing
  }
  @Override
  public final void onStatus(int a){
    ScreenManager.showMessage("ERROR WHEN LOADING SAVEGAMES FROM CLOUD: "+a);
  }
}
