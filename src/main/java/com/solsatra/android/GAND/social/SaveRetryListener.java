/*
 * Retry button handler for a failed cloud upload: each release resends the parent's saveData under
 * its slotName. CloudSaveHandler passes itself as the callback, so each retry's result goes back
 * through that handler.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.OnlineManager;
import com.solsatra.callback.ResultCallback;
import com.solsatra.gllib.ui.ButtonListener;

final class SaveRetryListener implements ButtonListener {
  private CloudSaveHandler parent;
  
  private ResultCallback callback;
  
  SaveRetryListener(CloudSaveHandler parent, ResultCallback callback) {
    this.parent = parent;
    this.callback = callback;
  }
  
  @Override
  public final void onButtonReleased(com.solsatra.gllib.ui.Button button) {
    Log2.reservedLog("DMKOnline: putSaveGameToCloud: recalling");
    OnlineManager.federationWorker.putSaveGame(this.parent.saveData, this.parent.slotName, this.callback);
  }
}
