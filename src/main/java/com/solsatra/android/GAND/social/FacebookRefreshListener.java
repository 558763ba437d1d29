/*
 * Handles one step of a friend data refresh. A failure is only logged. On success it starts the
 * friend import with an OsirisFriendsRefreshListener, which logs the resulting list.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

final class FacebookRefreshListener implements ResultCallback {
  @Override
  public final void onStatus(int status) {
    Log2.reservedLog("DMKOnline.Update(): Couldn't refresh Facebook data correctly. Error type: " + status);
  }
  
  @Override
  public final void onData(Object data) {
    Log2.reservedLog("DMKOnline.Update(): All Facebook Data correctly refreshed. Now import any new FB friend to Osiris");
    DmkOnline.importFriendsToOsiris(new OsirisFriendsRefreshListener(this));
  }
}
