package com.solsatra.gllib.impression;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ImpressionGroup {
	String groupName = null;
	long maxInterval = 0;
	boolean parsed = false;
	Vector limits = new Vector();
	Vector impressions = new Vector();
	
	/**
	 * Initialize object for a group 
	 * @param obj the JSONObject containing the data
	 */
	public ImpressionGroup(JSONObject obj) {
		try {
			// A JSONException leaves the group partly filled with parsed still false, and the -34
			// return code is dropped, so callers can only tell by parsed.
			parse(obj);
		} catch (JSONException e) {}
	}

	/**
	 * Parse a JSONObject containing the group's configuration
	 * @param obj the JSONObject containing the data
	 * @return -34 if the JSONObject doesn't contain the required data, otherwise 0
	 */
	private int parse(JSONObject obj) throws JSONException {
		int parseErr = 0;
		
		if (!obj.has("name")) return -34;
		
		groupName = obj.getString("name");
		
		JSONArray jsonLimits = obj.getJSONArray("limit");
		if (jsonLimits.length() > 0) {
			for (int i = 0; i < jsonLimits.length(); i++) {
				JSONObject jsonLimit = jsonLimits.getJSONObject(i);
				// Returns -34 on the first incomplete entry; limits added before it are kept and
				// parsed stays false.
				if (!jsonLimit.has("max") || !jsonLimit.has("interval")) return -34;
				int max = jsonLimit.getInt("max");
				int interval = jsonLimit.getInt("interval");
				
				ImpressionLimit limit = new ImpressionLimit();
				limit.interval = interval;
				limit.max = max;
				// maxInterval ends as the largest interval of all limits, e.g. intervals 60 and
				// 3600 give 3600; it stays 0 when the array is empty.
				if (limit.interval > maxInterval) maxInterval = limit.interval;
				
				limits.add(limit);
			}
		}
		
		parsed = true;
		
		return parseErr;
	}

	/**
	 * Generate a JSONObject containing the impressions made for this group
	 * @return JSONObject containing group data
	 */
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("GroupName", groupName);
		} catch (JSONException e) {}
		
		JSONArray jsonImpressions = new JSONArray();
		for (int i = 0; i < impressions.size(); i++) {
			// Each element goes through its string form back to a long, so only elements whose
			// text parses as a long are accepted.
			jsonImpressions.put(Long.parseLong(impressions.elementAt(i).toString()));
		}
		try {
			obj.put("ImpressionArray", jsonImpressions);
		} catch (JSONException e) {}
		
		return obj;
	}

	/**
	 * Parse a JSONObject containing previously saved impressions for this group
	 * @param obj the JSONObject containing the data
	 * @return -34 if the JSONObject doesn't contain the required data, otherwise 0
	 */
	public int fromJson(JSONObject obj) throws JSONException {
		int parseErr = 0;
		
		// Saved data for a different group name is rejected before the current impressions are
		// cleared.
		if (!obj.has("GroupName") || !obj.getString("GroupName").equals(groupName)) return -34;
		
		JSONArray jsonImpressions = obj.getJSONArray("ImpressionArray");
		int count = jsonImpressions.length();
		impressions.clear();
		for (int i = 0; i < count; i++) {
			long value = jsonImpressions.getLong(i);
			impressions.add(Long.valueOf(value));
		}
		
		return parseErr;
	}
}
