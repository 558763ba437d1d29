/*
 * Keeps the tracking config as static state. loadConfig reads the saved file, decrypts it when it
 * starts with the encrypted prefix, and passes the text to resyncJsonConfig. Changed text is
 * parsed into the disabled-event list, the send interval on the TrackingManager instance,
 * EventSender.GLOT_MESSAGE_LIMIT and TrackingManager.sessionTimeoutSec, then saved back encrypted.
 * The updating flag stops a second resync from starting while one runs, and isEventDeactivated
 * checks ids against the parsed list.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.events;

import com.solsatra.android.GAND.GloftDMKP.AppUtils;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingConfigManager {
	private static final String CONFIG_FILE_NAME = "GLOT_TRACKING";
	private static final String DISABLED_EVENTS_KEY = "disabled_events";
	private static final String NETWORK_SEND_INTERVAL_KEY = "network_send_interval";
	private static final String NETWORK_MAX_EVENTS_KEY = "network_max_events_per_package";
	private static final String MAX_EVENTS_OF_ONE_TYPE_KEY = "max_events_of_one_type";
	
	/**
	 * Set lazily from TrackingManager.getInstance(); updateNetworkSendInterval relies on
	 * resyncJsonConfig having set it first.
	 */
	private static TrackingManager core = null;
	/**
	 * Null when no events are disabled; otherwise holds Integer event ids.
	 */
	private static Vector deactivatedEvents = null;
	
	/**
	 * Starts empty, so the first non-empty config always counts as new.
	 */
	private static String jsonConfig = "";
	private static boolean updating = false;

	public static void loadConfig() {
		String config;
		byte[] data = AppUtils.readInternalFile(CONFIG_FILE_NAME);
		if (data != null) {
			config = AppUtils.decodeUtf8From(data, 0);
			if (core == null) {
				core = TrackingManager.getInstance();
			}
			if(config.startsWith("JavaGLOTv3Encrypted")) {
				// Only text starting with the prefix is decrypted; any other text is parsed as
				// plain JSON.
				config = core.decrypt(config);
			}
			resyncJsonConfig(config);
		} else {
			AppUtils.logInfo("HestiaConfigManager.GetConfigFromFile: cannot read config " + CONFIG_FILE_NAME +"' file!!!");
		}
	}
	
	private static void updateDeactivatedEvents(Set ids) {
		if (ids == null || ids.isEmpty()) {
			if (deactivatedEvents != null) {
				deactivatedEvents = null;
				AppUtils.logDebug("[HestiaConfigManager][UpdateDeactivatedEventsList] List is empty for now!");
			}
		} else {
			if (deactivatedEvents == null) {
				deactivatedEvents = new Vector();
			}
			// Reuses the existing vector and replaces its contents with the new ids.
			deactivatedEvents.clear();
			deactivatedEvents.addAll(ids);
			AppUtils.logDebug("[HestiaConfigManager][UpdateDeactivatedEventsList] Deactivated events list updated: " + deactivatedEvents.toString());
		}
	}
	
	public static boolean isEventDeactivated(int eventType) {
		if (deactivatedEvents != null && !deactivatedEvents.isEmpty()) {
			// contains boxes eventType to an Integer, matching the Integers added from the config.
			return deactivatedEvents.contains(eventType);
		}
		return false;
	}
	
	public static boolean resyncJsonConfig(String config) {
		boolean result = false;
		// While updating is true, every call returns false without looking at config.
		if (updating) {
			AppUtils.logDebug( "[HestiaConfigManager][ResyncJsonConfig] Update is in progress!");
		} else {
			updating = true;
			if (core == null) {
				core = TrackingManager.getInstance();
			}
			if (jsonConfig.compareTo(config) != 0) {
				// The text is stored before parsing, so if parsing fails, later calls with the
				// same text are reported as no new update.
				jsonConfig = config;
				AppUtils.logDebug("[HestiaConfigManager][ResyncJsonConfig] JsonConfig received: " + config);
				parseJsonConfig();
				// true means the text differed, even if parsing then failed.
				result = true;
			} else {
				AppUtils.logDebug("[HestiaConfigManager][ResyncJsonConfig] No new update!");
				updating = false;
			}
		}
		return result;
	}
	
	private static void parseJsonConfig() {
		try {
			JSONObject jsonConfigObj = new JSONObject(jsonConfig);
			// Drops the disabled list and resets the interval to minSendInterval before reading
			// the keys, so a config without those keys clears their earlier values.
			updateDeactivatedEvents(null);
			updateNetworkSendInterval(TrackingManager.minSendInterval);
			updateNetworkPackagesLimit(EventSender.GLOT_MESSAGE_LIMIT);
			
			// DISABLED_EVENTS field
			Set deactivatedEvents = null;
			if (!jsonConfigObj.has(DISABLED_EVENTS_KEY)) {
				AppUtils.logDebug("[HestiaConfigManager][ParseJsonConfig] the Hestia config does not contain disabled_events field!");
			} else {
				JSONArray dees = jsonConfigObj.getJSONArray(DISABLED_EVENTS_KEY);
				int size = dees.length();
				deactivatedEvents = new HashSet<Integer>();
				for (int i = 0; i < size; i++) {
					deactivatedEvents.add(dees.getInt(i));
				}
				if (deactivatedEvents != null && !deactivatedEvents.isEmpty()) {
					updateDeactivatedEvents(deactivatedEvents);
				}
			}
			
			// NETWORK_SEND_INTERVAL field
			if (jsonConfigObj.has(NETWORK_SEND_INTERVAL_KEY)) {
				// The config gives seconds; the stored milliseconds are raised to at least
				// minSendInterval. For 30 the interval becomes 30000 unless the minimum is larger.
				int networkInterval = jsonConfigObj.getInt(NETWORK_SEND_INTERVAL_KEY) * 1000;
				if (networkInterval < TrackingManager.minSendInterval) {
					networkInterval = TrackingManager.minSendInterval;
				}

				if (networkInterval != core.defaultDelay) {
					updateNetworkSendInterval(networkInterval);
				}
			}
			
			// NETWORK_MAX_EVENTS_KEY
			if (jsonConfigObj.has(NETWORK_MAX_EVENTS_KEY)) {
				int networkMaxEvents = jsonConfigObj.getInt(NETWORK_MAX_EVENTS_KEY);
				if (networkMaxEvents != EventSender.GLOT_MESSAGE_LIMIT) {
					updateNetworkPackagesLimit(networkMaxEvents);
				}
			}
			// MAX_EVENTS_OF_ONE_TYPE_KEY
			if (jsonConfigObj.has(MAX_EVENTS_OF_ONE_TYPE_KEY)) {
				int networkMaxEvents = jsonConfigObj.getInt(MAX_EVENTS_OF_ONE_TYPE_KEY);
				if (networkMaxEvents != TrackingManager.sessionTimeoutSec) {
					updateMaxEventsOfOneType(networkMaxEvents);
				}
			}
			// Reached only when every key parsed; a JSONException skips saving, and finally always
			// clears updating.
			writeConfigToFile();
		} catch (JSONException e) {
			AppUtils.logInfo("HestiaConfigManager.ParseJsonConfig: cannot parse json config!!!\n" + jsonConfig);
			AppUtils.logDebug(e.getMessage());
		} finally {
			updating = false;
		}
	}
	
	private static void updateNetworkSendInterval(int interval) {
		if (core.defaultDelay != interval) {
			core.defaultDelay = interval;
			// delayCounter restarts from the new interval too.
			core.delayCounter = interval;
			AppUtils.logDebug("[HestiaConfigManager][UpdateNetworkSendInterval] Network send interval updated: " + interval);
		}
	}
	
	private static void writeConfigToFile() {
		byte[] bytes = jsonConfig.getBytes();
		if (core == null) {
			core = TrackingManager.getInstance();
		}
		// The saved file holds core.encrypt output, not the plain JSON.
		byte[] encodedBytes = core.encrypt(new String(bytes)).getBytes();
		boolean result = AppUtils.writeInternalFile(CONFIG_FILE_NAME, encodedBytes);
		if (!result) {
			AppUtils.logInfo("HestiaConfigManager.WriteConfigToFile: cannot save '" + CONFIG_FILE_NAME + "' file!!!");
		}
	}
	
	private static void updateNetworkPackagesLimit(int value) {
		if (EventSender.GLOT_MESSAGE_LIMIT != value) {
			EventSender.GLOT_MESSAGE_LIMIT = value;
			AppUtils.logDebug("[HestiaConfigManager][UpdateNetworkPackagesLimit] Network packages limit updated: " + value);
		}
	}
	
	private static void updateMaxEventsOfOneType(int value) {
		if (TrackingManager.sessionTimeoutSec != value) {
			TrackingManager.sessionTimeoutSec = value;
			AppUtils.logDebug("[HestiaConfigManager][UpdateMaxEventsOfOneType] Max events of one type updated: " + value);
		}
	}
}
