/*
 * Second step of loading friends: receives the public profile values for the non-bot friends
 * collected by FriendListCallback and reports through that parent's callback. A failure finishes
 * the load with the status and leaves friendsLoaded untouched. Success, even with empty data,
 * marks friends as loaded, saves user data and finishes with status 0.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;
import com.solsatra.net.OnlineUtils;

import java.util.Vector;

import org.json.JSONArray;

final class FriendProfilesCallback implements ResultCallback {
  private FriendListCallback parent;
  
  private Vector friends;
  
  FriendProfilesCallback(FriendListCallback parent, Vector friends) {
    this.parent = parent;
    this.friends = friends;
  }
  
  @Override
  public final void onStatus(int status) {
    Log2.reservedLog("DMKOnline: ERROR " + status + " when getting Osiris Friends Profiles......");
    DmkOnline.finishFriendsLoad(this.parent.callback, false, status);
  }
  
  @Override
  public final void onData(Object data) {
    Log2.reservedLog("DMKOnline: loadFriendsListFromOsiris - Public Standard Profile Values of all friends: " + data);
    if (!OnlineUtils.isEmpty(data))
      DmkOnline.addFriendProfiles((JSONArray)data, this.friends); 
    DmkOnline.setFriendsLoaded(true);
    DmkOnline.saveUserData();
    DmkOnline.finishFriendsLoad(this.parent.callback, true, 0);
  }
}
