/*
 * Sets the player's display name, socialToken, from the social profile response and saves it. A
 * failed request falls back to the guest name and forwards the status.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;
import com.solsatra.net.OnlineUtils;

import org.json.JSONObject;

final class SocialProfileCallback implements ResultCallback {
  private ResultCallback callback;
  
  SocialProfileCallback(ResultCallback callback) {
    this.callback = callback;
  }
  
  @Override
  public final void onStatus(int status) {
    Log2.reservedLog("DMKOnline: Error when getting Player Osiris Social Profile: " + status);
    DmkOnline.userData.socialToken = DmkOnline.getGuestName();
    Log2.reservedLog("DMKOnline: Setting player name to default Guest name => " + DmkOnline.userData.socialToken);
    DmkOnline.saveUserData();
    if (this.callback != null)
      this.callback.onStatus(status); 
  }
  
  @Override
  public final void onData(Object data) {
    Log2.reservedLog("DMKOnline: Osiris Social Profile successfully received: " + data);
    try {
      DmkOnline.userData.giftData = (JSONObject)data;
      String str = DmkOnline.userData.giftData.optString("name");
      // The profile name is used only when it is non-empty and differs from the player's
      // credential; otherwise the guest name is set. Any exception in these steps, such as data
      // that is not a JSONObject, reports status 0 instead of the success message. A failed cast
      // leaves giftData unchanged.
      if (!OnlineUtils.isEmpty(str) && !str.equals(DmkOnline.getCredential())) {
        DmkOnline.userData.socialToken = str;
      } else {
        DmkOnline.userData.socialToken = DmkOnline.getGuestName();
      } 
      DmkOnline.saveUserData();
      DmkOnline.refreshLeaderBoard();
      if (this.callback != null) {
        String str1 = "Social Profile correctly updated";
        this.callback.onData(str1);
      } 
    } catch (Exception exception) {
      Log2.reservedLog("DMKOnline: Couldn't get the JSON of Osiris Social Profile correctly: " + data);
      exception.printStackTrace();
      if (this.callback != null)
        this.callback.onStatus(0); 
    } 
  }
}
