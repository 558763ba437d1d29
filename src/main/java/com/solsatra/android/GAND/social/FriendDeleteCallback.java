/*
 * Logs the outcome of a friend deletion and does nothing else; the FriendListCallback passed to
 * the constructor is not kept.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

final class FriendDeleteCallback implements ResultCallback {
  FriendDeleteCallback(FriendListCallback paramFriendListCallback) {}
  
  @Override
  public final void onStatus(int status) {
    Log2.reservedLog("DMKOnline: error ");
  }
  
  @Override
  public final void onData(Object data) {
    Log2.reservedLog("DMKOnline: delete friend ");
  }
}
