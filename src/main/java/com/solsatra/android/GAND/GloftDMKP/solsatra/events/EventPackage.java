/*
 * Wraps a JSONObject holding a ggid and an "events" array of TrackingEvent JSON objects; toString
 * gives the whole package as JSON text.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.events;

import com.solsatra.android.GAND.GloftDMKP.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventPackage {
	public JSONObject json;
	
	public EventPackage(int ggid) {
		json = new JSONObject();
		try {
			json.put("ggid", ggid);
		} catch (JSONException e) {
			AppUtils.logException(e);
		}
	}
	public EventPackage(String jsonArrayString) {
		try {
			// On a parse error the exception is logged and json stays null.
			json = new JSONObject(jsonArrayString);
		} catch (JSONException e) {
			AppUtils.logException(e);
		}
	}
	
	private String currentTimestamp() {
		// Whole Unix seconds as text; for example, 12345 ms gives "12".
		return "" + (System.currentTimeMillis() / 1000);
	}
	public int eventCount() {
		int result = 0;
		try {
			// A package with no events array throws here and counts as 0.
			JSONArray events = json.getJSONArray("events");
			result = events.length();
		} catch (JSONException e) {
			// do nothing
		}
		return result;
	}
	
	boolean addEvent(TrackingEvent event) {
		boolean result = false;
		if (event != null) {
			try {
				// Creating the empty array first makes accumulate append every event, the first
				// included, to an array rather than storing a bare object.
				if(!json.has("events")) {
					JSONArray array = new JSONArray();
					json.put("events", array);
				}
				json.accumulate("events", event.json);
				result = true;
			} catch (JSONException e) {
				// do nothing
			}
		}
		return result;
	}
	
	public int getGgid() {
		int result = 0;
		try {
			if (json.has("ggid")) {
				result = json.getInt("ggid");
			}
		} catch (JSONException e) {
			// do nothing
		}
		return result;
	}
	
	@Override
	public String toString() {
		return json.toString();
	}
}
