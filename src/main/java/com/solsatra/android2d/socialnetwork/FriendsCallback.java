/*
 * Handles the friends response by parsing each element of its "data" array with parseUser, copying
 * the list into friendCache and raising the friends and photos ready flags.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FriendsCallback implements GraphRequest.Callback {
  public final void onCompleted(GraphResponse response) {
    JSONObject data = response.getJSONObject();
    // A missing body or "data" array, or a JSON error mid-parse, leaves both the cache and every
    // flag unchanged.
    if (data != null && data.has("data")) {
      try {
        JSONArray arr = data.getJSONArray("data");
        ArrayList results = new ArrayList();
        for (int i = 0; i < arr.length(); i++)
          results.add(FacebookManager.parseUser(arr.getJSONObject(i))); 
        FacebookManager.friendCache.copyFrom(results, false);
        FacebookManager.friendsReady = true;
        FacebookManager.friendsLoadState = 1;
        // The friends' data is complete (SocialBridge.isAvailable: the worker's data load ends).
        FacebookManager.photosReady = true;
      } catch (JSONException e) {
        e.printStackTrace();
      } 
    } 
  }
}
