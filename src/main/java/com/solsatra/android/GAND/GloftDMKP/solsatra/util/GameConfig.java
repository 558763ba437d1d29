/*
 * Loads and serves the game's configuration. init runs once, guarded by a flag: it loads the
 * feature and interface configs, stores the context, resources, package name and files directory,
 * and then decrypts the content.bin asset into a key-value map. getValue, getInt and getLong read
 * that map, returning an empty string or 0 when a key is absent or not a number, and getGameKey
 * and buildTracking build derived values from those entries. Many other members read the stored
 * context or resources, so they depend on init having run, because getContext and getResources
 * return null before then. The game key, tracker, serial key and app name are each computed on
 * first use and then cached in fields.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Tracking.Tracker;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Tracking.TrackerBuilder;
import com.solsatra.android.GAND.GloftDMKP.solsatra.events.EventSchemas;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.AppConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.FeatureConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.InterfaceConfigManager;
import com.solsatra.android.GAND.GloftDMKP.solsatra.storage.LocalStorage;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.loader.ResourceLoader;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class GameConfig {

	private static final String TAG = GameConfig.class.getSimpleName();

	private Resources resources;
	private String packageName;

	/**
	 * Holds the parsed content entries, with String keys and String values. The map is raw-typed,
	 * so getValue casts its result, and loadContent clears and refills it on every call.
	 */
	private ConcurrentHashMap contentMap = new ConcurrentHashMap();
	private Tracker tracking;
	private Context context;

	/**
	 * Set only at the very end of init, so later init calls skip all loading.
	 */
	private boolean initialized = false;
	private File filesDir;
	private String appName;
	private String serialKey;
	private String gameKey;

	/**
	 * Package-private so that GameConfigHolder can create the shared instance.
	 */
	GameConfig() {
		// Empty Constructor
	}

	public static GameConfig getInstance() {
		return GameConfigHolder.INSTANCE;
	}

	/**
	 * Builds and initialises a tracker only when FeatureConfig reports tracking; otherwise the
	 * field stays null. The builder is filled from content values. A Titan config then gets a
	 * fixed igp code, an empty client id and wrapper version "0", while any other config uses the
	 * interface config version as its operation id.
	 */
	private synchronized void buildTracking() {
		if (FeatureConfig.hasTracking()) {
			String gameKey, igpCode, partnerId, purchaseId, gameVersion, clientId, operationId, trackingId,
					playerId, subClientId, wrapperVersion;
			int itype, playTime;

			gameKey = GameConfig.getInstance().getGameKey();
			igpCode = GameConfig.getInstance().getValue(ConfigKeys.GAME_IGP_CODE);
			purchaseId = GameConfig.getInstance().getValue(ConfigKeys.SHOP_PURCHASE_ID);
			wrapperVersion = GameConfig.getInstance().getValue(ConfigKeys.AYCE_WRAPPER_VERSION);
			clientId = InterfaceConfigManager.getConfigVersion();
			operationId = GameConfig.getInstance().getValue(ConfigKeys.OPERATION_ID);
			playerId = GameConfig.getInstance().getValue(ConfigKeys.USER_ID);
			subClientId = GameConfig.getInstance().getValue(ConfigKeys.SUB_CLIENT_ID);
			itype = GameConfig.getInstance().getInt(ConfigKeys.GAME_GGI);
			playTime = GameConfig.getInstance().getInt(ConfigKeys.GAME_PRODUCT_ID);

			TrackerBuilder builder = new TrackerBuilder(gameKey, igpCode, EventSchemas.getEventSchema());
			builder.setPartnerId(purchaseId);
			builder.setUserId(wrapperVersion);
			builder.setPurchaseId(operationId);
			builder.setPlayerId(playerId);
			builder.setSubClientId(subClientId);
			builder.setIType(itype);
			builder.setPlayTime(playTime);

			partnerId = GameConfig.getInstance().getValue(ConfigKeys.PARTNER_ID);

			if (FeatureConfig.isTitan()) {
				gameVersion = partnerId;
				// Example: a PARTNER-ID of "" or "0" gives the game version "tim", while "12"
				// gives "12".
				if (TextUtils.isEmpty(partnerId) || partnerId.equals("0")) {
					gameVersion = "tim";
				}
				igpCode = "alpha-tracking";
				trackingId = "";
				operationId = "0";
				builder.setGameVersion(gameVersion);
				builder.setIgpCode(igpCode);
				builder.setGameClientId(trackingId);
				builder.setWrapperVersion(operationId);
			} else {
				builder.setOperationId(clientId);
				builder.setGameClientId("");
				builder.setWrapperVersion("N/A");
			}

			// Checked again under the lock because getTracking tests the field without
			// synchronizing. Two threads can both get here, and the second one returns without
			// building another tracker.
			if (tracking != null) {
				Logger.info(TAG, "Tracking already built");
				return;
			}

			Tracker tracker = builder.build();
			tracker.init();
			tracking = tracker;
		}
	}

	private void loadContent() {
		final String contentFileName = "content.bin";

		Context context = getContext();

		// Cleared first so that entries from an earlier load never survive a missing or
		// undecryptable file, which both leave the map empty.
		contentMap.clear();
		byte[] buffer = ResourceLoader.readAsset(context, contentFileName);

		if (buffer == null) {
			Logger.info("Content-File", String.format("Cannot read '%s' files.", contentFileName));
			return;
		}

		String encodedStr = new String(buffer);
		Logger.debug("Content-File", "Encoded String: " + encodedStr);

		final String KEY = "CONTENT_FILE_KEY";

		String decodedStr = AesCipher.getInstance().decrypt(encodedStr, KEY);
		// AesCipher.decrypt logs the error and returns null when any step fails. That null is
		// mapped to an empty string here, so the parsing below is skipped.
		decodedStr = decodedStr == null ? "" : decodedStr;

		Logger.debug("Content-File", "Decoded String: " + decodedStr);

		if (!decodedStr.isEmpty()) {
			Logger.debug("Content-File", "Parsing String:");
			// Splits on any run of CR, LF or CRLF, so blank lines yield no entries. A leading
			// newline still gives an empty first element, and the length checks below skip it.
			String[] lines = decodedStr.split("(\\r?\\n|\\r)+");
			for (int i = 0; i < lines.length; i++) {

				lines[i] = lines[i].replace("\n", "").replace("\r", "");

				// Each line is split at every colon. Two parts give a key and value, and three
				// parts keep one colon in the value; any other count is skipped silently. Example:
				// "TIME: 10:30" splits into "TIME", " 10" and "30" and stores "10:30". "A:" has
				// its trailing empty part dropped and is skipped, while "A: " stores an empty
				// value.
				String[] element = lines[i].split(":");
				if (element.length == 2) {
					final String KEY1 = element[0].trim();
					// When a key repeats, the last value read wins, and the earlier one is only
					// logged.
					if (contentMap.containsKey(KEY1)) {
						Logger.debug("Content-File", String.format("Field '%s' is DUPLICATED!!! The value will be overridden.", KEY1));
					}
					contentMap.put(KEY1, element[1].trim());

					Logger.debug("Content-File", String.format("%s: %s", KEY1, element[1].trim()));
				} else if (element.length == 3) {
					// the value itself contains one ':'
					final String KEY1 = element[0].trim();
					if (contentMap.containsKey(KEY1)) {
						Logger.debug("Content-File", String.format("Field '%s' is DUPLICATED!!! The value will be overridden.", KEY1));
					}

					contentMap.put(KEY1, element[1].trim() + ":" + element[2].trim());

					Logger.debug("Content-File", String.format("%s: %s", KEY1, element[1].trim() + ":" + element[2].trim()));
				}
			}
		}
	}

	/**
	 * Returns the hashCode of up to the first four signing signatures, with unused slots left at
	 * 0. On an exception it returns the array as filled so far, so the result is never null.
	 */
	private int[] getSignatureHashes() {
		int[] sigHashes = { 0, 0, 0, 0 };
		try {
			PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), PackageManager.GET_SIGNATURES);

			Signature[] gsignatures = pInfo.signatures;
			int numHashesToObtain = 4;
			if (gsignatures.length < 4)
				numHashesToObtain = gsignatures.length;

			for (int i = 0; i < numHashesToObtain; i++) {
				sigHashes[i] = gsignatures[i].hashCode();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sigHashes;
	}

	/**
	 * Returns 0 when this package has no resource with that name and type. It needs init to have
	 * set the resources and package name.
	 */
	public int getResourceId(String id, String type) {
		return getResources().getIdentifier(id, type, getPackageName());
	}

	/**
	 * Returns an empty string, never null, for a missing key; getInt, getLong and getGameKey
	 * depend on this.
	 */
	public String getValue(String key) {
		return contentMap.containsKey(key) ? (String) contentMap.get(key) : "";
	}

	/**
	 * Writes the product id, the user and the leaderboard API value to the TitanLeaderboard
	 * preferences, and commit writes them synchronously. It reads the context field directly, so
	 * init must have set it.
	 */
	public void saveTitanPrefs(int productId, String user) {
		String titanUrl = FeatureConfig.getLeaderboardApi();

		SharedPreferences titanPrefs = context.getSharedPreferences("TitanLeaderboard", Context.MODE_PRIVATE);
		Editor preferencesEditor = titanPrefs.edit();
		preferencesEditor.putInt("titan_product", productId);
		preferencesEditor.putString("titan_user", user);
		preferencesEditor.putString("titan_url", titanUrl);
		preferencesEditor.commit();
	}

	/**
	 * The context, resources and package name are stored before loadContent, which reads the asset
	 * through getContext. LocalStorage is initialised before it is handed to HdidManager. If any
	 * step throws, the flag stays false and the next call runs everything again. Each call logs,
	 * even when nothing is reloaded.
	 */
	public synchronized void init(Context context) {
		if (!initialized) {
			FeatureConfig.load(context);
			FeatureConfig.getConfigVersion();
			AppConfig.initProductIds();
			InterfaceConfigManager.load(context);
			InterfaceConfigManager.getConfigVersion();
			this.context = context;
			this.resources = context.getResources();
			this.packageName = context.getPackageName();
			this.filesDir = context.getFilesDir();
			loadContent();

			LocalStorage.getInstance().init(context);

			DeviceInfo.getInstance().init(context);
			HdidManager.getInstance().init(LocalStorage.getInstance());
			// Placed after loadContent so that the product id and user id come from the freshly
			// parsed entries.
			if (FeatureConfig.hasLeaderboard()) {
				saveTitanPrefs(GameConfig.getInstance().getInt(ConfigKeys.GAME_PRODUCT_ID),
						GameConfig.getInstance().getValue(ConfigKeys.USER_ID));
			}

			initialized = true;
		}

		Logger.info(TAG, "Initiated");
	}

	/**
	 * Lists the asset folder and compares names without regard to case, so "Content.BIN" matches
	 * "content.bin". An IOException is logged and reported as false.
	 */
	public synchronized boolean assetExists(Context context, String assetPath, String fileName) {
		AssetManager am = context.getAssets();
		try {
			List<String> assets = Arrays.asList(am.list(assetPath));
			for (String asset : assets) {
				if (asset.equalsIgnoreCase(fileName))
					return true;
			}
		} catch (IOException e) {
			Logger.exception(e);
		}

		return false;
	}

	/**
	 * A missing key yields "", which fails to parse, so it logs a NumberFormatException and
	 * returns 0. A stored "0" also returns 0, so callers cannot tell the two cases apart.
	 */
	public int getInt(String key) {
		int value = 0;
		try {
			value = Integer.parseInt(getValue(key));
		} catch (NumberFormatException e) {
			Logger.exception(e);
		}
		return value;
	}

	public void openTarget(String packageName, String url) {
		final String URL_PREFIX1 = "http://";
		final String URL_PREFIX2 = "https://";

		if (packageName.startsWith(URL_PREFIX1) || packageName.startsWith(URL_PREFIX2)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageName));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // necessary
			getContext().startActivity(intent);
		} else {
			Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(packageName);
			if (intent != null) {
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				getContext().startActivity(intent);
			} else if (url.startsWith(URL_PREFIX1) || url.startsWith(URL_PREFIX2)) {
				Intent intent_ = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent_.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // necessary
				getContext().startActivity(intent_);
			}
		}

		return;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Uses the same fallback as getInt: a missing or non-numeric value is logged and gives 0.
	 */
	public long getLong(String key) {
		long value = 0;
		try {
			value = Long.parseLong(getValue(key));
		} catch (NumberFormatException e) {
			Logger.exception(e);
		}
		return value;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Builds the tracker on the first call. It returns null while tracking is disabled, so callers
	 * have to handle null.
	 */
	public Tracker getTracking() {
		if (tracking == null) {
			buildTracking();
		}
		return tracking;
	}

	/**
	 * Returns null, not an empty string, when no string resource has that name.
	 */
	public String getResourceString(String key) {
		int id = getResourceId(key, "string");
		return id != 0 ? getResources().getString(id) : null;
	}

	public Resources getResources() {
		return resources;
	}

	/**
	 * Any exception, such as missing meta-data or a key that is not present, ends in an empty
	 * string.
	 */
	public String getMetaData(String key) {
		try {
			PackageManager pm = getContext().getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
			String str = ai.metaData.get(key).toString();
			str = TextUtils.isEmpty(str) ? "" : str;
			return str;
		} catch (Exception e) { // ignore
		}
		return "";
	}

	public String getPackageName() {
		return this.packageName;
	}

	/**
	 * The resolved name is stored in the field on the first call. The local appName shadows the
	 * field until it is assigned below.
	 */
	public String getAppName() {
		if (appName == null) {
			final String appName_ = "Kingdoms";
			String appName = appName_;
			if (TextUtils.isEmpty(appName))
				appName = getResourceString("MIDlet_Name");
			if (TextUtils.isEmpty(appName))
				appName = getResourceString("app_name");

			this.appName = appName;
			Logger.debug(TAG, String.format("Application name: '%s'", appName));
		}
		return appName;
	}

	public boolean isPortrait() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public File getFilesDir() {
		return filesDir;
	}

	/**
	 * Reads serialkey.txt only once. A missing asset caches an empty string, so later calls return
	 * "" without trying again. The NullPointerException is created only to be logged and is never
	 * thrown.
	 */
	public String getSerialKey() {
		if (serialKey == null) {
			byte[] data = ResourceLoader.readAsset(getContext(), "serialkey.txt");
			if (data != null) {
				serialKey = new String(data);
			} else {
				serialKey = "";
				Logger.exception(new NullPointerException(String.format("Couldn't read '%s'.", "serialkey.txt")));
			}
		}

		return serialKey;
	}

	/**
	 * Builds the key once from content values and caches it. A Titan config joins "wrapper",
	 * GAME-GGI, GAME-PRODUCT-ID, AYCE-WRAPPER-VERSION and MIDlet-Version. Any other config joins
	 * its fields with colons and puts GAME-SPACE in front when it is set. Example: product 10, ggi
	 * 20, version 1.0, platform A, shop S and no space give "10:20:1.0:A:S".
	 */
	public String getGameKey() {
		if (gameKey == null) {
			String gameVersion, platformId, productId, ggi, space, platform, shop;
			String result = "";

			productId = GameConfig.getInstance().getValue(ConfigKeys.GAME_PRODUCT_ID);
			ggi = GameConfig.getInstance().getValue(ConfigKeys.GAME_GGI);
			space = GameConfig.getInstance().getValue(ConfigKeys.GAME_SPACE);
			platform = GameConfig.getInstance().getValue(ConfigKeys.GAME_PLATFORM);
			gameVersion = GameConfig.getInstance().getValue(ConfigKeys.MIDLET_VERSION);
			platformId = GameConfig.getInstance().getValue(ConfigKeys.AYCE_WRAPPER_VERSION);
			shop = GameConfig.getInstance().getValue(ConfigKeys.GAME_SHOP);

			if (FeatureConfig.isTitan()) {
				result = "wrapper:" + ggi + ":" + productId + ":" + platformId + ":" + gameVersion;
			} else {
				if (space.isEmpty()) {
					result = productId + ":" + ggi + ":" + gameVersion + ":" + platform + ":" + shop;
				} else {
					result = space + ":" + productId + ":" + ggi + ":" + gameVersion + ":" + platform + ":" + shop;
				}

				// If any of these five fields is empty or "0", the joined key is replaced by
				// AppConfig.shopId. GAME-SPACE is not checked, and Titan keys never reach this
				// test.
				if (productId.isEmpty() || productId.equals("0") || ggi.isEmpty() || ggi.equals("0") || gameVersion.isEmpty() || gameVersion.equals("0")
						|| platform.isEmpty() || platform.equals("0") || shop.isEmpty() || shop.equals("0")) {
					result = AppConfig.shopId;
				}
			}

			gameKey = result;
		}
		return gameKey;
	}

	public String getMidletVersion() {
		return getValue(ConfigKeys.MIDLET_VERSION);
	}

	public String getWrapperVersion() {
		return getValue(ConfigKeys.AYCE_WRAPPER_VERSION);
	}

	/**
	 * Adds the default time zone's raw offset to epoch milliseconds. getRawOffset leaves out
	 * daylight saving, so the result is shifted by the standard offset only.
	 */
	public long getServerTime() {
		return System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
	}

	/**
	 * The stored flag defaults to true and is committed as false the first time it is read. So
	 * only the first call on this app's data returns true, and synchronization stops two
	 * concurrent callers from both seeing true.
	 */
	public synchronized boolean isFirstLaunch() {
		boolean flag = false;
		SharedPreferences prefs = getContext().getSharedPreferences("GL_AYCE", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		flag = prefs.getBoolean("mFirstLaunch", true);

		if (flag) {
			editor.putBoolean("mFirstLaunch", false);
			editor.commit();
		}

		return flag;
	}

	/**
	 * Returns true as soon as any hash equals bd. bd is the same at every index because it is
	 * doubled only once, before the first comparison. When nothing matches, negative hashes and
	 * unused 0 slots leave appHash at 0, so an array with no positive entries passes.
	 */
	public boolean checkSignature() {
		int[] appHashs = getSignatureHashes();
		if (appHashs != null) {
			int appName_ = 0;
			int appHash = 0;
			int prime = 16847;
			int it = 2021;

			for (int i = 0; i < appHashs.length; i++) {
				if (i == 0)
					it *= 2;
				int bd = 3 * prime + 100000 * it;
				if (appHashs[i] == bd)
					return true;
				// any positive hash that does not match makes the check fail
				if (appHashs[i] > 0)
					appHash = appHashs[i];
			}
			return appHash == appName_;
		}
		return true;
	}
}
