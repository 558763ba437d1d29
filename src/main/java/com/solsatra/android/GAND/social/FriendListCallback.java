/*
 * Handles the friend list response, the first step of loading friends. On failure it clears
 * friendsLoading and finishes the load with the status. On success it passes each entry's
 * credential to getFriendFromCredentials and sorts userData.friendIds. It then requests public
 * profile values for the non-bot friends through FriendProfilesCallback, which completes the load.
 * An empty list finishes the load at once as a success. The caller's callback is kept so that
 * later step can reach it.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.callback.OnlineManager;
import com.solsatra.callback.ResultCallback;
import com.solsatra.net.OnlineUtils;

import java.util.Collections;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FriendListCallback implements ResultCallback {
  final ResultCallback callback;
  
  FriendListCallback(ResultCallback callback) {
    this.callback = callback;
  }
  
  @Override
  public final void onStatus(int status) {
    Log2.reservedLog("DMKOnline: ERROR WHEN GETTING FRIEND LIST FROM OSIRIS       s_reason:  " + DmkOnline.friendsListReason + "  s_ComeFromSocialButton :" + DmkOnline.comeFromSocialButton);
    boolean bool = DmkOnline.comeFromSocialButton;
    GameEvents.onFriendsListFailed();
    DmkOnline.friendsLoading = false;
    DmkOnline.finishFriendsLoad(this.callback, false, status);
  }
  
  @Override
  public final void onData(Object data) {
    if (AdManager.getInstance() != null && AdManager.isInitialized())
      AdManager.trackFriendsLoadingEnd(true); 
    DmkOnline.friendsLoading = false;
    // Each friend entry's credential is looked up, which adds a new friend to the friend list. An
    // entry without a "credential" is skipped.
    JSONArray jSONArray = OnlineUtils.getJsonArrayFromResult(data);
    if (!OnlineUtils.isEmpty(jSONArray)) {
      int b1;
      // A bad entry only prints its stack trace, and the loop goes on with the rest.
      for (b1 = 0; b1 < jSONArray.length(); b1++) {
        try {
          JSONObject jSONObject = jSONArray.getJSONObject(b1);
          String str = jSONObject.getString("credential");
          DmkOnline.getFriendFromCredentials(str);
        } catch (JSONException jSONException) {
          jSONException.printStackTrace();
        } 
      } 
      // Sorts friendIds in place by Friend's natural ordering, so the non-bot subset below is
      // copied in that order.
      Collections.sort(DmkOnline.userData.friendIds);
      Log2.reservedLog("DMKOnline: loadFriendsListFromOsiris() Osiris Friends Loaded OK. List Size: " + DmkOnline.userData.friendIds.size());
      Vector<? extends Object> vector1 = DmkOnline.userData.friendIds;
      Vector<Object> vector = new Vector();
      String str1 = "";
      // Builds the comma-separated credential list for the profile request. Separators follow
      // positions in the full list, so three non-bot friends A, B and C give "A,B,C".
      for (b1 = 0; b1 < vector1.size(); b1++) {
        Friend friend = (Friend)vector1.elementAt(b1);
        if (!friend.isFakeBot()) {
          vector.addElement(friend);
          str1 = str1 + friend.getCredential();
          if (b1 + 1 < vector1.size())
            str1 = str1 + ","; 
        } 
      } 
      Log2.reservedLog("DMKOnline: loadFriendsListFromOsiris - Requesting public Standard Profile Values (_player_level,_social_level,credential) for credentials: " + str1);
      OnlineManager.federationWorker.getPublicProfiles(null, str1, "_player_level,_social_level,credential", new FriendProfilesCallback(this, vector));
    } else {
      DmkOnline.setFriendsLoaded(true);
      Log2.reservedLog("DMKOnline: Osiris Friend List Loaded OK, but no friend found. Don't have any FB friend that joined game yet ?");
      DmkOnline.finishFriendsLoad(this.callback, true, 0);
    } 
  }
}
