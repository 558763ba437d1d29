/*
 * Loads the encrypted feature config assets into static flags and API URLs, which the rest of the
 * app reads through getters. load reads the bundled default file first and then the main file,
 * decrypting each with AppConfig.decryptionKey and parsing it as JSON. Keys present in the main
 * file therefore override the default file, and absent keys keep whatever the default set. A URL
 * value is stored only if InputValidator accepts it. Once the main file has been processed,
 * configParsed turns every later load into a no-op.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig;

import android.content.Context;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.AesCipher;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.loader.ResourceLoader;

import org.json.JSONObject;

public class FeatureConfig {

	public static String logTag = "FeatureConfig";

	/**
	 * These are the JSON key names looked up in the decrypted config. Consent keys are written
	 * inline in parseConfig instead.
	 */
	public static final String configVersionKey = "config_version";

	// Updating
	public static final String updatingKey = "updating";
	public static final String drmKey = "drm";
	public static final String subscriptionKey = "subscription";
	public static final String trackingKey = "tracking";
	public static final String leaderboardKey = "leaderboard";
	public static final String enableKey = "enable";
	public static final String apiKey = "api";
	public static final String trackingTypeKey = "tracking_type";
	public static final String trackingHostKey = "tracking_host";
	public static final String hasTimeControlKey = "has_time_control";
	public static final String glotKey = "glot";
	public static final String titanKey = "titan";

	/**
	 * These initial values apply when neither file supplies a key: features off, URLs empty.
	 */
	private static String configVersion = "";
	private static boolean updatingEnabled = false;
	private static String updatingApi = "";
	private static boolean drmEnabled = false;
	private static String drmApi = "";
	private static boolean subscriptionEnabled = false;
	private static String subscriptionApi = "";
	private static boolean trackingEnabled = false;
	private static String trackingType = "";
	private static String trackingHost = "";
	private static boolean timeControlEnabled = false;
	/**
	 * Set only after a main-file pass. Until then, each load call reparses both files.
	 */
	private static boolean configParsed = false;
	/**
	 * Records that the default file produced valid JSON. That lets a missing main file be skipped
	 * quietly instead of falling through.
	 */
	private static boolean defaultRead = false;
	private static boolean leaderboardEnabled = false;
	private static String leaderboardApi = "";

	// Consent
	private static boolean consentRequired = false;
	/**
	 * Kept unless a tracking.consent block sets check_interval. consentTtlOnFailure behaves the
	 * same way with its default of 1440.
	 */
	private static int consentCheckInterval = 60;
	private static String consentApi = "";
	private static int consentTtlOnFailure = 1440;

	public static String getConfigVersion() {
		String ret_val = "";

		Logger.info(logTag, "getConfigVersion: " + configVersion);
		ret_val = configVersion;

		return ret_val;
	}

	/**
	 * synchronized, so two callers cannot interleave the two passes. The getters are not
	 * synchronized and return the field initialisers if read before load.
	 */
	public static synchronized void load(Context context) {
		// The default file is parsed first so the main file's values are applied last and win.
		parseConfig(context, true);
		parseConfig(context, false);
	}

	private static void parseConfig(Context context, boolean isDefault) {
		// Once the main file has been processed this check fails, so both passes skip and the
		// values stay fixed for the process.
		if (!configParsed) {
			String configFileName =
				isDefault ?
					AppConfig.featureConfigDefaultFileName
						: AppConfig.featureConfigFileName;

			String jsonData = "";
			byte[] resource = ResourceLoader.readAsset(context.getApplicationContext(), configFileName);
			if (resource == null) {
				Logger.error(logTag, String.format("Cannot read '%s' files.", configFileName));
				// Skipped only when the other file sets the checks; with neither read, load() throws
				// rather than leave the licence, subscription and time checks off.
				if (isDefault || defaultRead) {
					return;
				}
			}

			//convert to string
			jsonData = new String(resource);

			//decrypt - json
			AesCipher decrypt_AES = AesCipher.getInstance();
			// The decrypted text goes straight to JSONObject. If it is not valid JSON, the catch
			// below logs it, and this pass changes no field and leaves defaultRead untouched.
			jsonData = decrypt_AES.decrypt(jsonData, AppConfig.decryptionKey);

			Logger.info(logTag, "Json config value: " + jsonData);

			try {
				JSONObject jObject = new JSONObject(jsonData);
				// Set only once the JSON parses. A default file that decrypts to bad JSON does not
				// count as read.
				defaultRead |= isDefault;

				if (jObject.has(configVersionKey)) {
					configVersion = jObject.getString(configVersionKey);
				}

				if (jObject.has(updatingKey)) {
					JSONObject updateItem = jObject.getJSONObject(updatingKey);
					if (updateItem.has(enableKey)) {
						// optBoolean gives true only for a boolean true or the string "true" in
						// any case. Any other present value turns the feature off.
						updatingEnabled = updateItem.optBoolean(enableKey);
					}
					if (updateItem.has(apiKey)) {
						String api = updateItem.getString(apiKey);
						// A value that fails the URL check is dropped. The earlier value, from the
						// default file or "", stays in place.
						if (InputValidator.getInstance().isValidUrl(api)) {
							updatingApi = api;
						}
					}
				}

				if (jObject.has(drmKey)) {
					JSONObject drmItem = jObject.getJSONObject(drmKey);
					if (drmItem.has(enableKey)) {
						drmEnabled = drmItem.optBoolean(enableKey);
					}
					if (drmItem.has(apiKey)) {
						String api = drmItem.getString(apiKey);
						if (InputValidator.getInstance().isValidUrl(api)) {
							drmApi = drmItem.getString(apiKey);
						}
					}
				}

				if (jObject.has(subscriptionKey)) {
					JSONObject subscriptionItem = jObject.getJSONObject(subscriptionKey);
					if (subscriptionItem.has(enableKey)) {
						subscriptionEnabled = subscriptionItem.optBoolean(enableKey);
					}
					if (subscriptionItem.has(apiKey)) {
						String api = subscriptionItem.getString(apiKey);
						if (InputValidator.getInstance().isValidUrl(api)) {
							subscriptionApi = api;
						}
					}
				}

				if (jObject.has(trackingKey)) {
					JSONObject trackingItem = jObject.getJSONObject(trackingKey);
					if (trackingItem.has(enableKey)) {
						trackingEnabled = trackingItem.optBoolean(enableKey);
					}
					if (trackingItem.has(trackingTypeKey)) {
						// Stored without checks. AppConfig.initProductIds and isTitan branch on
						// this exact string.
						trackingType = trackingItem.getString(trackingTypeKey);
					}
					if (trackingItem.has(trackingHostKey)) {
						String api = trackingItem.getString(trackingHostKey);
						if (InputValidator.getInstance().isValidUrl(api)) {
							trackingHost = api;
						}
					}
					if (trackingItem.has("consent")) {
						JSONObject consentItem = trackingItem.getJSONObject("consent");
						if (consentItem.has("required")) {
							consentRequired = consentItem.optBoolean("required");
						}
						if (consentItem.has("check_interval")) {
							// optInt returns 0 for a non-numeric value. So a present but malformed
							// check_interval becomes 0 rather than keeping 60.
							consentCheckInterval = consentItem.optInt("check_interval");
						}
						if (consentItem.has("api")) {
							String api = consentItem.getString("api");
							if (InputValidator.getInstance().isValidUrl(api)) {
								consentApi = api;
							}
						}
						if (consentItem.has("ttl_on_failure")) {
							consentTtlOnFailure = consentItem.optInt("ttl_on_failure");
						}
					}
				}

				if (jObject.has(hasTimeControlKey)) {
					// Unlike the other features, this is a top-level boolean rather than a nested
					// enable flag.
					timeControlEnabled = jObject.optBoolean(hasTimeControlKey);
				}

				if (jObject.has(leaderboardKey)) {
					JSONObject leaderboardItem = jObject.getJSONObject(leaderboardKey);
					if (leaderboardItem.has(enableKey)) {
						leaderboardEnabled = leaderboardItem.optBoolean(enableKey);
					}
					if (leaderboardItem.has(apiKey)) {
						leaderboardApi = leaderboardItem.getString(apiKey);
					}
				}
			} catch (Exception e) {
				// Any exception stops the rest of this file. Fields assigned before the failure
				// keep their new values, so a partly read file can mix with earlier values.
				Logger.info(logTag, "Parse feature config json FAIL!!!");
				Logger.logException(e);
			}

			// Set even when the main file's JSON failed, so a broken main file is not retried by
			// later loads.
			if (!isDefault) {
				configParsed = true;
			}

			// reset instance
			InputValidator.resetInstance();
		}
	}

	public static boolean hasUpdating() {
		Logger.info(logTag, "hasUpdating: " + updatingEnabled);
		return updatingEnabled;
	}

	public static String getUpdatingApi() {
		Logger.info(logTag, "getUpdatingAPI: " + updatingApi);
		return updatingApi;
	}

	public static boolean hasDrm() {
		Logger.info(logTag, "hasDRM: " + drmEnabled);
		return drmEnabled;
	}

	public static String getDrmApi() {
		Logger.info(logTag, "getDRMAPI: " + drmApi);
		return drmApi;
	}

	public static boolean hasSubscription() {
		Logger.info(logTag, "hasSubscription: " + subscriptionEnabled);
		return subscriptionEnabled;
	}

	public static String getSubscriptionApi() {
		Logger.info(logTag, "getSubscriptionAPI: " + subscriptionApi);
		return subscriptionApi;
	}

	public static boolean hasTracking() {
		Logger.info(logTag, "hasTracking: " + trackingEnabled);
		return trackingEnabled;
	}

	public static boolean isTitan() {
		// A case-insensitive match against "titan". It is false while trackingType is still "".
		return trackingType.equalsIgnoreCase(titanKey);
	}

	public static String getTrackingType() {
		return trackingType;
	}

	public static String getTrackingHost() {
		Logger.info(logTag, "getTrackingHost: " + trackingHost);
		return trackingHost;
	}

	public static boolean hasTimeControl() {
		Logger.info(logTag, "hasTimeControl: " + timeControlEnabled);
		return timeControlEnabled;
	}

	public static boolean hasLeaderboard() {
		Logger.info(logTag, "hasLeadboard: " + leaderboardEnabled);
		return leaderboardEnabled;
	}

	public static String getLeaderboardApi() {
		Logger.info(logTag, "getLeadboardAPI: " + leaderboardApi);
		return leaderboardApi;
	}

	public static boolean isConsentRequired() {
		return consentRequired;
	}

	/**
	 * Returns 60 unless a parsed consent block set check_interval, which may have made it 0.
	 */
	public static int getConsentCheckInterval() {
		return consentCheckInterval;
	}

	public static String getConsentApi() {
		return consentApi;
	}

	public static int getConsentTtlOnFailure() {
		return consentTtlOnFailure;
	}

}
