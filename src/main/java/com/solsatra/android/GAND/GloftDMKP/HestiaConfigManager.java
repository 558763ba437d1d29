/*
 * Keeps the tracking configuration received as JSON and applies it to shared static settings:
 * deactivated event types, the send interval on the TrackingManager instance, the per-package
 * event limit in EventSender and the per-type event cap. resyncJsonConfig is the entry point and
 * runs parseJsonConfig only when the text differs from the last text seen. parseJsonConfig then
 * writes the accepted text, encrypted, to the internal file GLOT_TRACKING. getConfigFromFile reads
 * that file back and passes it through resyncJsonConfig, so a stored config can be reapplied. All
 * of this state is static and shared by these methods.
 */
package com.solsatra.android.GAND.GloftDMKP;

import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HestiaConfigManager {
    /**
     * Last config text accepted; because it starts empty, the first non-empty text always counts
     * as new.
     */
    private static String jsonConfig = "";
    /**
     * Guards against overlapping updates: set while a resync or parse runs, and cleared in
     * parseJsonConfig's finally block or on the no-change path.
     */
    private static boolean updateInProgress = false;
    /**
     * Null when nothing is deactivated; updateDeactivatedEvents never leaves it empty.
     */
    private static Vector<Integer> disabledEvents = null;
    /**
     * Fetched lazily from TrackingManager.getInstance before any interval update reads it.
     */
    private static TrackingManager configInstance = null;

    /**
     * Returns true only when the text differed and was handed to parseJsonConfig, even if parsing
     * then fails; returns false while another update runs or when the text equals the stored one.
     */
    public static boolean resyncJsonConfig(String newJsonConfig) {
        if (updateInProgress) {
            AppUtils.logInfo("[HestiaConfigManager][ResyncJsonConfig] Update is in progress!");
            return false;
        }
        updateInProgress = true;
        if (configInstance == null) {
            configInstance = TrackingManager.getInstance();
        }
        // The stored text is replaced before parsing, so text that fails to parse is still
        // remembered, and sending the same text again is reported as no update.
        if (jsonConfig.compareTo(newJsonConfig) != 0) {
            jsonConfig = newJsonConfig;
            AppUtils.logInfo("[HestiaConfigManager][ResyncJsonConfig] JsonConfig received: " + jsonConfig);
            parseJsonConfig();
            return true;
        }
        AppUtils.logInfo("[HestiaConfigManager][ResyncJsonConfig] No new update!");
        updateInProgress = false;
        return false;
    }

    /**
     * Sets sendCountdown to the same value as defaultConnectTime; nothing changes when the
     * interval is already equal.
     */
    private static void updateNetworkSendInterval(int newInterval) {
        if (configInstance.defaultConnectTime != newInterval) {
            configInstance.defaultConnectTime = newInterval;
            configInstance.sendCountdown = newInterval;
            AppUtils.logInfo("[HestiaConfigManager][UpdateNetworkSendInterval] Network send interval updated: " + String.valueOf(newInterval));
        }
    }

    private static void updateNetworkPackagesLimit(int maxPackages) {
        if (EventSender.maxEventsPerPackage != maxPackages) {
            EventSender.maxEventsPerPackage = maxPackages;
            AppUtils.logInfo("[HestiaConfigManager][UpdateNetworkPackagesLimit] Network packages limit updated: " + String.valueOf(maxPackages));
        }
    }

    /**
     * An absent or empty list means every event type is active.
     */
    public static boolean isEventDeactivated(int eventType) {
        if (disabledEvents == null || disabledEvents.isEmpty()) {
            return false;
        }
        return disabledEvents.contains(Integer.valueOf(eventType));
    }

    /**
     * A null or empty set clears the list to null; otherwise the vector is created on first use
     * and its contents replaced with the set's values.
     */
    private static void updateDeactivatedEvents(Set<Integer> deactivatedEventsSet) {
        if (deactivatedEventsSet == null || deactivatedEventsSet.isEmpty()) {
            if (disabledEvents != null) {
                disabledEvents = null;
                AppUtils.logInfo("[HestiaConfigManager][UpdateDeactivatedEventsList] List is empty for now!");
            }
        } else if (disabledEvents == null) {
            disabledEvents = new Vector();
            disabledEvents.clear();
            disabledEvents.addAll(deactivatedEventsSet);
            AppUtils.logInfo("[HestiaConfigManager][UpdateDeactivatedEventsList] Deactivated events list updated: " + disabledEvents.toString());
        } else {
            disabledEvents.clear();
            disabledEvents.addAll(deactivatedEventsSet);
            AppUtils.logInfo("[HestiaConfigManager][UpdateDeactivatedEventsList] Deactivated events list updated: " + disabledEvents.toString());
        }
    }

    private static void parseJsonConfig() {
        try {
            JSONObject root = new JSONObject(jsonConfig);
            // Defaults are applied only after the root object parsed, so unparsable text leaves
            // the current settings untouched; clearing deactivated events and dropping the
            // interval to the minimum keeps the old config's values from surviving when the new
            // one omits those fields.
            updateDeactivatedEvents(null);
            updateNetworkSendInterval(TrackingManager.minSendInterval);
            updateNetworkPackagesLimit(EventSender.maxEventsPerPackage);
            if (root.has("disabled_events")) {
                JSONArray disabledEventsArray = root.getJSONArray("disabled_events");
                int arrayLength = disabledEventsArray.length();
                // Duplicate type ids collapse in the set, and an empty array leaves the list
                // cleared.
                Set<Integer> disabledEventsSet = new HashSet();
                for (int i = 0; i < arrayLength; i++) {
                    disabledEventsSet.add(Integer.valueOf(disabledEventsArray.getInt(i)));
                }
                if (!disabledEventsSet.isEmpty()) {
                    updateDeactivatedEvents(disabledEventsSet);
                }
            } else {
                AppUtils.logInfo("[HestiaConfigManager][ParseJsonConfig] the Hestia config does not contain disabled_events field!");
            }
            int newSendInterval;
            if (root.has("network_send_interval")) {
                // The config gives seconds, so 30 becomes 30000; any result below
                // TrackingManager.minSendInterval, including 0 or a negative value, is raised to
                // that minimum.
                newSendInterval = root.getInt("network_send_interval") * 1000;
                if (newSendInterval < TrackingManager.minSendInterval) {
                    newSendInterval = TrackingManager.minSendInterval;
                }
                if (newSendInterval != configInstance.defaultConnectTime) {
                    updateNetworkSendInterval(newSendInterval);
                }
            }
            if (root.has("network_max_events_per_package")) {
                newSendInterval = root.getInt("network_max_events_per_package");
                if (newSendInterval != EventSender.maxEventsPerPackage) {
                    updateNetworkPackagesLimit(newSendInterval);
                }
            }
            if (root.has("max_events_of_one_type")) {
                newSendInterval = root.getInt("max_events_of_one_type");
                if (!(newSendInterval == TrackingManager.maxEventsOfOneType || TrackingManager.maxEventsOfOneType == newSendInterval)) {
                    TrackingManager.maxEventsOfOneType = newSendInterval;
                    AppUtils.logInfo("[HestiaConfigManager][UpdateMaxEventsOfOneType] Max events of one type updated: " + String.valueOf(newSendInterval));
                }
            }
            // Reached only after every field was read, so a field of the wrong type throws
            // JSONException first and the file is not written, though settings applied before that
            // field keep their new values.
            String content = new String(jsonConfig.getBytes(Charset.forName("UTF-8")), Charset.forName("UTF-8"));
            if (configInstance == null) {
                configInstance = TrackingManager.getInstance();
            }
            // The file holds the text encrypted with TrackingManager.gameGgi; a failed write is
            // only logged and does not undo the applied settings.
            if (!AppUtils.writeInternalFile("GLOT_TRACKING", TrackingManager.encryptString(content, TrackingManager.gameGgi).getBytes(Charset.forName("UTF-8")))) {
                AppUtils.logDebug("HestiaConfigManager.WriteConfigToFile: cannot save 'GLOT_TRACKING' file!!!");
            }
        } catch (JSONException e) {
            AppUtils.logDebug("HestiaConfigManager.ParseJsonConfig: cannot parse json config!!!\n" + jsonConfig);
            AppUtils.logInfo(e.getMessage());
        } finally {
            // Cleared in finally so a JSON error does not block later resyncs.
            updateInProgress = false;
        }
    }

    /**
     * Reads GLOT_TRACKING, decrypts it when it starts with the encrypted marker and otherwise
     * treats it as plain JSON, then applies it through resyncJsonConfig; an unreadable file only
     * logs a debug message.
     */
    public static void getConfigFromFile() {
        byte[] config = AppUtils.readInternalFile("GLOT_TRACKING");
        if (config != null) {
            String readString = AppUtils.decodeUtf8From(config, 0);
            if (configInstance == null) {
                configInstance = TrackingManager.getInstance();
            }
            if (readString.startsWith("JavaGLOTv3Encrypted")) {
                TrackingManager trackingManager = configInstance;
                readString = TrackingManager.decryptString(readString, TrackingManager.gameGgi);
            }
            // Since parseJsonConfig rewrites the file, a plain-text file is stored encrypted once
            // its text is new and parses.
            resyncJsonConfig(readString);
            return;
        }
        AppUtils.logDebug("HestiaConfigManager.GetConfigFromFile: cannot read config GLOT_TRACKING' file!!!");
    }
}
