/*
 * Turns a progress profile response into a ConflictData for playerName and hands it to the wrapped
 * callback.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;
import com.solsatra.net.OnlineUtils;

import org.json.JSONArray;
import org.json.JSONObject;

final class ProgressCallback implements ResultCallback {
  private String playerName;
  
  private ResultCallback callback;
  
  ProgressCallback(String playerName, ResultCallback callback) {
    this.playerName = playerName;
    this.callback = callback;
  }
  
  @Override
  public final void onStatus(int status) {
    Log2.reservedLog("DMKOnline: ERROR " + status + " when getting Progress Information......");
    // A 404 is treated as no stored progress and is reported as null data, not as an error.
    if (status == 404) {
      this.callback.onData(null);
    } else {
      this.callback.onStatus(status);
    } 
  }
  
  @Override
  public final void onData(Object data) {
    JSONObject jSONObject;
    ConflictData conflictData;
    // Accepts either an object or an array whose first element is that object, and it must hold
    // "_last_savegame_progression" to build a ConflictData from those values. Empty data, another
    // type, or an object without that key each give a ConflictData with only the player name, so
    // this method never passes null.
    if (!OnlineUtils.isEmpty(data)) {
      if (data instanceof JSONArray) {
        jSONObject = ((JSONArray)data).optJSONObject(0);
      } else if (data instanceof JSONObject) {
        jSONObject = (JSONObject)data;
      } else {
        jSONObject = null;
      } 
      if (jSONObject != null && jSONObject.length() > 0 && jSONObject.has("_last_savegame_progression")) {
        JSONObject jSONObject1 = jSONObject.optJSONObject("_last_savegame_progression");
        conflictData = new ConflictData(this.playerName, jSONObject1);
        Log2.logTag("Progress", "Loaded progress: " + conflictData);
        this.callback.onData(conflictData);
        return;
      } 
    } 
    ConflictData conflictData1 = new ConflictData(this.playerName);
    Log2.logTag("Progress", "Loaded progress: " + conflictData1);
    this.callback.onData(conflictData1);
  }
}
