/*
 * Holds one event's JSON body with its numeric type and subtype; toString returns the JSON text.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.events;

import org.json.JSONObject;

public class TrackingEvent {
	public JSONObject json;
	
	public int eventType;
	public int eventSubtype;
	
	/**
	 * Leaves type and subtype at 0.
	 */
	public TrackingEvent () {
		json = new JSONObject();
	}
	
	public TrackingEvent (int typeID, int subtypeID) {
		eventType = typeID;
		eventSubtype = subtypeID;
		json = new JSONObject();
	}
	@Override
	public String toString() {
		return json.toString();
	}
}
