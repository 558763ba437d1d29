/*
 * Last step of the friend refresh chain started by FacebookRefreshListener. A failure is only
 * logged; success logs every friend in userData.friendIds with its index and handler. The
 * constructor argument is not kept.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

final class OsirisFriendsRefreshListener implements ResultCallback {
  OsirisFriendsRefreshListener(FacebookRefreshListener paramFacebookRefreshListener) {}
  
  @Override
  public final void onStatus(int status) {
    Log2.reservedLog("DMKOnline.Update(): Couldn't refresh Osiris friends data correctly. Error type: " + status);
  }
  
  @Override
  public final void onData(Object data) {
    Log2.reservedLog("DMKOnline.Update(): ALL FRIEND INFO FROM FACEBOOK AND OSIRIS COMPLETELY REFRESHED. THIS IS THE CURRENT OSIRIS FRIEND LIST:");
    // Reads the shared friendIds list as it stands when the import reports back.
    for (int b = 0; b < DmkOnline.userData.friendIds.size(); b++) {
      Friend friend = (Friend)DmkOnline.userData.friendIds.elementAt(b);
      Log2.reservedLog("DMKOnline.Update(): Osiris Friend[" + b + "]: " + friend + ". Facebook User: " + friend.getHandler());
    } 
  }
}
