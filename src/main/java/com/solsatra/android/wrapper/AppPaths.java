/*
 * Keeps the current Activity and Context in static fields and answers the game's queries through
 * them. setActivity or setContext must run before any call that goes through getContext, or those
 * calls fail on a null context. Preference helpers share one private file by default, which holds
 * the start counter, the generated id and the stored age and gender. Device, telephony and
 * connectivity queries turn most platform failures into an empty string, false or zero instead of
 * throwing. Permission checks combine the request levels in the public fields with the platform's
 * grant state, and requestPermissions hands the list to GamePermission as request 60.
 */
package com.solsatra.android.wrapper;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * The wrapper's utilities: holds the running activity and context, and answers the game's questions
 * about the device, connectivity, identifiers, preferences, permissions, URLs and the app
 * properties. The launcher sets the layout fields before the game activity starts.
 */
public final class AppPaths {
    /** Asset holding the app properties, one "Key: Value" line each. */
    public static final String PROPERTIES_ASSET = "MANIFEST.MF";
    /**
     * Default preferences file name, used when a caller passes a null or empty file name, and by
     * the counter, id and user fields kept here.
     */
    private static final String PREFS = "AppPaths";

    /**
     * Set together with context by setActivity; getContext falls back to it only while context is
     * null.
     */
    private static Activity activity;
    /**
     * May be set alone through setContext. Once set, it wins over activity in getContext, which
     * returns null only when neither field has been set.
     */
    private static Context context;

    // Launcher settings (Start).
    public static int layoutMode;
    public static int scaleMode;
    public static int alignMode;
    public static int renderMode;
    public static int inputMode;

    /** Safe inset of the display cutout along the long axis, in device pixels. */
    public static int cutoutInset;

    /**
     * Set by init and never reset in this class.
     */
    public static boolean appInitialized = false;
    /**
     * Copied from WrapperConfig by init and again by updateOnResume. It opens logGlot and is
     * reported by isDebugMode and getGlotDebugInfo.
     */
    public static boolean debugEnabled = false;
    /**
     * Raised by handleExit and cleared by finishStart.
     */
    public static boolean exitRequested = false;
    /**
     * Cleared by afterResume once the resumed activity has seen the new intent.
     */
    public static boolean newIntentReceived = false;
    public static boolean intentReceived = false;
    /**
     * Raised by requestPermissions just before the permission activity starts, and lowered again
     * by onPermissionActivityDestroyed.
     */
    public static boolean permissionRequestPending = false;
    public static String autoUpdateUrl = null;
    public static String multipleJarPath = null;
    /** A release of the moving pointer is requested (multi-touch turns the next move into one). */
    private static boolean ready = false;

    // Permission flow (GamePermission and its dialogs).
    public static boolean phoneGranted = false;
    public static boolean storageGranted = false;
    public static boolean locationGranted = false;
    public static boolean smsGranted = false;
    public static boolean accountsGranted = false;
    public static boolean cameraGranted = false;
    public static boolean notificationGranted = false;
    public static boolean readStorageRequested = false;
    public static boolean readSmsRequested = false;
    public static boolean receiveSmsRequested = false;
    /** A permission is asked only while its level is above the level the caller passes (0). */
    public static int phoneRequestLevel = 1;
    /**
     * A level of 0 makes shouldRequestPermissions skip that permission. With these defaults only
     * READ_PHONE_STATE and POST_NOTIFICATIONS are ever asked. For example, a list of CAMERA and
     * READ_PHONE_STATE gives true only while READ_PHONE_STATE is not granted.
     */
    public static int storageRequestLevel = 0;
    public static int locationRequestLevel = 0;
    public static int smsRequestLevel = 0;
    public static int accountsRequestLevel = 0;
    public static int cameraRequestLevel = 0;
    public static int notificationRequestLevel = 1;
    /**
     * requestPermissions ORs its argument into this flag, so once it is true it stays true.
     * askPermissions passes it to both the check and the request.
     */
    public static boolean notificationPromptEnabled = true;
    public static boolean isCustomMessage = false;
    public static boolean telephonyRationale = false;

    /**
     * Maps a logger name to its enabled flag. A duplicate name replaces the earlier flag, and any
     * true value turns on all logGlot output.
     */
    private static final HashMap<String, Boolean> loggers = new HashMap<String, Boolean>();
    /**
     * Empty means getHelpUrl falls back to the help page built by legalUrl.
     */
    private static String marketingSiteUrl = "";
    /**
     * userId and userStatus are URL-encoded into getStoreUrl; stringParam is appended there as it
     * stands.
     */
    private static String userId = "";
    private static String userStatus = "";
    private static String stringParam = "";

    private AppPaths() {
    }

    // ---------------------------------------------------------------- activity and context

    public static void setActivity(Activity a) {
        // setActivity(null) clears activity but keeps the previous context, so getContext still
        // answers with the old one.
        activity = a;
        if (a != null) {
            context = a;
        }
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setContext(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context != null ? context : activity;
    }

    public static Object getEventContext() {
        return getActivity();
    }

    /** Called by the game activity's onCreate: from here on the wrapper counts as set up. */
    public static void init() {
        // getHdidfv creates and stores the id on the first run, so a context must already be set
        // when init is called.
        appInitialized = true;
        debugEnabled = WrapperConfig.debugEnabled;
        getHdidfv();
    }

    public static void registerActivity(Activity a) {
        // Only MIDlet's current activity changes; the activity field here is left alone.
        MIDlet.currentActivity = a;
    }

    public static void setGameActive(boolean active) {
    }


    /** Counts game starts. */
    public static void onGameStart() {
        // The count is read, increased and committed in one call. Because the default is 0, the
        // first start stores 1.
        savePreference("game_starts", getPreferenceInt("game_starts", 0, PREFS) + 1, PREFS);
    }

    /** Start-up is over: the launcher's pending state is cleared. */
    public static void finishStart() {
        exitRequested = false;
    }

    /** A new intent delivered while paused has been seen once resumed. */
    public static void afterResume() {
        newIntentReceived = false;
    }

    /** Re-reads the state that may change while the game is away. */
    public static void updateOnResume() {
        debugEnabled = WrapperConfig.debugEnabled;
    }

    public static void handleIntent(Intent intent) {
        // Replaces the activity's intent so that later getIntent calls see the new one. Nothing
        // happens when either the activity or the intent is null.
        if (activity != null && intent != null) {
            activity.setIntent(intent);
        }
    }

    public static void handleLaunchIntent(Intent intent) {
    }


    /** False: the launcher goes on with its own start. */
    public static boolean isLaunchHandled(Activity a, String arg) {
        // Records the activity so that later calls have a context, then always returns false.
        setActivity(a);
        return false;
    }

    public static void onPermissionActivityDestroyed() {
        permissionRequestPending = false;
    }

    public static void restartApplication() {
        Context c = getContext();
        Intent intent = new Intent();
        // The target class is the package name plus ".Start", so the launcher activity must carry
        // exactly that name.
        intent.setClassName(c.getPackageName(), c.getPackageName() + ".Start");
        // NEW_TASK is needed because the context may not be an activity. CLEAR_TASK drops the
        // current task, so the launcher starts over on its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        c.startActivity(intent);
        // The current activity is finished after the new task is started. When only a context was
        // set, nothing is finished.
        if (activity != null) {
            activity.finish();
        }
    }

    public static boolean isReady() {
        return ready;
    }

    public static void setReady(boolean b) {
        ready = b;
    }

    public static boolean isDebugMode() {
        return debugEnabled;
    }


    public static String getGlotDebugInfo() {
        return "" + debugEnabled;
    }

    /** The back key on a permission dialog leaves the game: the message is shown, then it exits. */
    public static void handleExit(String message) {
        exitRequested = true;
        // The permission activity is preferred while it is showing, because that is where the back
        // key was pressed. Otherwise the game activity is used.
        Activity a = GamePermission.activity != null ? GamePermission.activity : activity;
        if (a == null) {
            return;
        }
        if (message != null && message.length() > 0) {
            Toast.makeText(a, message, Toast.LENGTH_SHORT).show();
        }
        // Result code -2 reaches whichever activity started this one for a result, such as the
        // request 60 started by requestPermissions.
        a.setResult(-2);
        a.finish();
    }

    public static void handleBackKey(String message) {
        handleExit(message);
    }

    // ---------------------------------------------------------------- screen

    /** Device width in pixels, as the screen adapter measured it. */
    public static int getBaseWidth() {
        // MIDlet's measured width wins when it is positive. Zero or less falls back to
        // ScreenAdapter's width; getScreenHeight uses the same rule for the height.
        return MIDlet.widthReal > 0 ? MIDlet.widthReal : ScreenAdapter.screenWidth;
    }

    public static int getScreenWidth() {
        return getBaseWidth();
    }

    public static int getScreenHeight() {
        return MIDlet.heightReal > 0 ? MIDlet.heightReal : ScreenAdapter.screenHeight;
    }

    public static FrameLayout getFrameLayout() {
        if (activity == null) {
            return null;
        }
        // android.R.id.content is the FrameLayout that holds the activity's content views, so the
        // cast holds for a normal activity window.
        return (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    public static View getRootView() {
        return getFrameLayout();
    }

    /** Removes every view laid over the game view. */
    public static void removeOverlayViews() {
        FrameLayout frame = getFrameLayout();
        if (frame == null) {
            return;
        }
        // When no Canvas is current, game is null and every child of the frame is removed.
        View game = Canvas.current != null ? Canvas.current.getView() : null;
        // The loop walks backwards so that removing a child does not shift the indexes still to be
        // visited.
        for (int i = frame.getChildCount() - 1; i >= 0; i--) {
            if (frame.getChildAt(i) != game) {
                frame.removeViewAt(i);
            }
        }
    }

    // ---------------------------------------------------------------- preferences

    private static SharedPreferences prefs(String file) {
        // A null or empty name maps to PREFS, and every file is opened in private mode.
        return getContext().getSharedPreferences(file == null || file.length() == 0 ? PREFS : file, Context.MODE_PRIVATE);
    }

    public static void savePreference(String key, Object value, String file) {
        SharedPreferences.Editor e = prefs(file).edit();
        // Boolean, Integer and Long keep their type; anything else is stored as its toString. An
        // Integer 5 must therefore be read with getPreferenceInt, while the String "5" must be
        // read with getPreferenceString. Reading with the wrong type makes SharedPreferences throw
        // ClassCastException.
        if (value instanceof Boolean) {
            e.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Integer) {
            e.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Long) {
            e.putLong(key, ((Long) value).longValue());
        } else {
            // For SharedPreferences, putString with a null value removes the key, so saving null
            // clears a stored entry.
            e.putString(key, value == null ? null : value.toString());
        }
        // commit writes synchronously on the caller's thread, so a read made right after this
        // returns sees the new value.
        e.commit();
    }

    public static void setPreference(String key, Object value, String file) {
        savePreference(key, value, file);
    }

    public static void putPrefBoolean(String key, boolean value, String file) {
        savePreference(key, Boolean.valueOf(value), file);
    }

    public static boolean getPrefBoolean(String key, boolean def, String file) {
        return prefs(file).getBoolean(key, def);
    }

    public static String getPreferenceString(String key, String def, String file) {
        return prefs(file).getString(key, def);
    }

    public static String getPrefString(String key, String def, String file) {
        return getPreferenceString(key, def, file);
    }

    public static int getPreferenceInt(String key, int def, String file) {
        return prefs(file).getInt(key, def);
    }

    // ---------------------------------------------------------------- app properties

    /** The app property lines ("Key: Value") from the properties asset. */
    public static Collection<String> getManifestEntries() throws java.io.IOException {
        // Blank lines are dropped. Other lines are kept untrimmed and in file order.
        ArrayList<String> lines = new ArrayList<String>();
        // A missing asset makes open throw IOException, which is passed on to the caller.
        InputStream in = getContext().getAssets().open(PROPERTIES_ASSET);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    lines.add(line);
                }
            }
        } finally {
            // Closing the stream in finally releases the asset even when a read fails partway
            // through.
            in.close();
        }
        return lines;
    }

    private static String property(String key) {
        // A null property is mapped to an empty string here. getDownloadCode skips this mapping
        // and can return null.
        String value = MIDlet.getProperty(getContext(), key);
        return value != null ? value : "";
    }


    public static String getDownloadCode() {
        return MIDlet.getProperty(getContext(), "DOWNLOAD-CODE");
    }

    public static String readInjectedSerialKey() {
        return property("INJECTED-SERIAL-KEY");
    }

    public static String getInjectedSerialKey() {
        return readInjectedSerialKey();
    }

    public static String getSerialKey() {
        return readInjectedSerialKey();
    }

    public static String readInjectedIgp() {
        return property("INJECTED-IGP");
    }

    public static String getInjectedIgp() {
        return readInjectedIgp();
    }



    // ---------------------------------------------------------------- device

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }


    public static String getBundleId() {
        return getContext().getPackageName();
    }


    /** Selects the identifier family of the sign-in code: 0 is this platform's own list. */
    public static int getPlatformType() {
        return 0;
    }


    public static String getDeviceUptimeMillis() {
        return "" + SystemClock.elapsedRealtime();
    }



    /** A random id made once and kept in the preferences. */
    public static String getHdidfv() {
        // The empty default marks the first call. A random UUID is then generated and stored, and
        // later calls return the same id until the preferences are cleared.
        String id = getPreferenceString("hdidfv", "", PREFS);
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            savePreference("hdidfv", id, PREFS);
        }
        return id;
    }

    public static String getUdid() {
        return getHdidfv();
    }

    public static String readAndroidId() {
        // A null ANDROID_ID is returned as an empty string.
        String id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public static String getAndroidId() {
        return readAndroidId();
    }

    public static String readSerial() {
        // Both null and Build.UNKNOWN become an empty string, so callers test only for length.
        String serial = Build.SERIAL;
        return serial != null && !serial.equals(Build.UNKNOWN) ? serial : "";
    }

    public static String getSerialNumber() {
        return readSerial();
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getImei() {
        try {
            // Without the phone permission the platform throws SecurityException; it is caught,
            // and the result is an empty string.
            String id = telephony().getDeviceId();
            return id != null ? id : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceId() {
        String id = getImei();
        // When no IMEI is available, for example because the permission is missing, the ANDROID_ID
        // is returned instead.
        return id.length() > 0 ? id : readAndroidId();
    }


    public static String getPrimaryIdentifier() {
        return readAndroidId();
    }



    public static String getSecondaryIdentifier() {
        return readSerial();
    }


    public static String getTertiaryIdentifier() {
        return getHdidfv();
    }

    public static String getFallbackIdentifier() {
        return getHdidfv();
    }

    public static String getMacAddress() {
        try {
            // Any failure, including a null interface list reaching Collections.list, ends in the
            // catch and returns an empty string.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Only interfaces whose name starts with "wlan" and that have a hardware address
                // count, and the first one found is returned.
                if (mac == null || mac.length == 0 || !ni.getName().startsWith("wlan")) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte becomes two upper-case hex digits, joined by colons. The bytes 0A
                    // and FF give "0A:FF", and six bytes give 17 characters.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getMac() {
        return getMacAddress();
    }

    public static String getCarrier() {
        try {
            String name = telephony().getNetworkOperatorName();
            return name != null ? name : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean hasSim() {
        try {
            // Only SIM_STATE_READY counts. Absent, locked or unknown SIM states, and any
            // exception, give false.
            return telephony().getSimState() == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getSimCountry() {
        try {
            String c = telephony().getSimCountryIso();
            return c != null ? c : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean hasVibrator() {
        Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        return v != null && v.hasVibrator();
    }

    public static int getVolume() {
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // The value is the music stream's volume on the device's own scale, not a percentage.
        return am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static long getAvailableSpace(String path, Context c) {
        // A null path measures the app's files directory. The result is in bytes.
        StatFs stat = new StatFs(path != null ? path : c.getFilesDir().getPath());
        return stat.getAvailableBytes();
    }

    public static String getDataPath() {
        return getContext().getFilesDir().getAbsolutePath();
    }

    public static String getSignature() {
        try {
            Context c = getContext();
            // Only the first signing certificate is used, and it is hashed with sha1Hex. Any
            // exception gives an empty string.
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            Signature s = info.signatures[0];
            return sha1Hex(s.toByteArray());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUserAgent() {
        try {
            // If the WebView user agent lookup throws, the JVM's http.agent property is used, or
            // an empty string when that is unset.
            return WebSettings.getDefaultUserAgent(getContext());
        } catch (Exception e) {
            return System.getProperty("http.agent", "");
        }
    }

    public static boolean isServiceRunning(Context c, String serviceName) {
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE sets no cap on the list. The class name must match exactly and include
        // the package, which is how getServiceName builds it.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    /** The download service that, while running, keeps the game from starting. */
    public static String getServiceName() {
        return getContext().getPackageName() + ".DownloaderService";
    }

    // ---------------------------------------------------------------- locale

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getUserCountry() {
        String sim = getSimCountry();
        // The SIM's country is preferred, and the default locale's country is used when no SIM
        // country is available.
        return sim.length() > 0 ? sim : getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    // ---------------------------------------------------------------- user

    public static String getUserAge() {
        // The stored value is a String, and "-1" is returned until setUserAge has run;
        // getUserGender uses the same default.
        return getPreferenceString("user_age", "-1", PREFS);
    }

    public static void setUserAge(String age) {
        savePreference("user_age", age, PREFS);
    }

    public static void reportAge(String age) {
        setUserAge(age);
    }

    public static String getUserGender() {
        return getPreferenceString("user_gender", "-1", PREFS);
    }

    public static void setUserGender(String gender) {
        savePreference("user_gender", gender, PREFS);
    }

    public static void reportGender(String gender) {
        setUserGender(gender);
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setUserStatus(String status) {
        userStatus = status;
    }

    public static void setStringParam(String param) {
        stringParam = param;
    }

    public static void setMarketingSiteUrl(String url) {
        marketingSiteUrl = url;
    }

    // ---------------------------------------------------------------- connectivity

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager or no active network gives null, which every caller treats as not
        // connected.
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    public static boolean isConnectedWifi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isConnectedMobile() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** 0: none, 1: wifi, 2: mobile, 4: any other network. */
    public static int getConnectionType() {
        // The checks run in order, so wifi wins over mobile, and 3 is never returned. A connected
        // network that is neither wifi nor mobile gives 4.
        if (!isConnected()) {
            return 0;
        }
        if (isConnectedWifi()) {
            return 1;
        }
        if (isConnectedMobile()) {
            return 2;
        }
        return 4;
    }

    public static int getConnectivityType() {
        return getConnectionType();
    }

    public static void onConnectionClosed() {
    }

    public static void onCacheUpdated() {
    }

    public static String httpGet(String url) {
        HttpURLConnection conn = null;
        try {
            // Any exception gives null. That includes HTTP error statuses, because getInputStream
            // throws IOException for them.
            conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // The whole body is buffered in memory and decoded as UTF-8, whatever charset the
            // response declares.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                // disconnect runs in finally, so it happens after both success and failure.
                conn.disconnect();
            }
        }
    }

    // ---------------------------------------------------------------- location

    public static void enableLocation() {
    }

    public static void disableLocation() {
    }






    // ---------------------------------------------------------------- permissions

    private static int levelOf(String permission) {
        // Only these seven permissions have levels. Any other string gets 0, so
        // shouldRequestPermissions never asks for it.
        if (permission.equals(Manifest.permission.READ_PHONE_STATE)) return phoneRequestLevel;
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) return storageRequestLevel;
        if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) return locationRequestLevel;
        if (permission.equals(Manifest.permission.SEND_SMS)) return smsRequestLevel;
        if (permission.equals(Manifest.permission.GET_ACCOUNTS)) return accountsRequestLevel;
        if (permission.equals(Manifest.permission.CAMERA)) return cameraRequestLevel;
        // POST_NOTIFICATIONS is given as a literal string, because the Manifest constant exists
        // only from API 33 on.
        if (permission.equals("android.permission.POST_NOTIFICATIONS")) return notificationRequestLevel;
        return 0;
    }

    public static boolean hasNotificationPermission() {
        // From API 33 notifications need a runtime permission. Below that, the app-level
        // notification setting is read, and a null manager counts as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return getContext().checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
        }
        NotificationManager nm = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        return nm == null || nm.areNotificationsEnabled();
    }

    /**
     * True when one of the permissions is not granted yet and may be asked. The notification
     * permission is asked only when notificationPrompt is set.
     */
    public static boolean shouldRequestPermissions(String[] permissions, boolean notificationPrompt) {
        // Below M, permissions are granted at install, so nothing is ever asked there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions == null) {
            return false;
        }
        for (String p : permissions) {
            if (p == null || p.length() == 0) {
                continue;
            }
            if (p.equals("android.permission.POST_NOTIFICATIONS") && !notificationPrompt) {
                continue;
            }
            // checkSelfPermission needs API 23, which the early return above guarantees.
            if (levelOf(p) > 0 && getContext().checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /** Starts the permission activity; the MIDlet gets its answer as request 60. */
    public static void requestPermissions(String[] permissions, boolean notificationPrompt) {
        Activity a = activity;
        if (a == null) {
            return;
        }
        // Because of the OR, a false argument never turns a stored true back off.
        notificationPromptEnabled = notificationPrompt || notificationPromptEnabled;
        permissionRequestPending = true;
        Intent intent = new Intent(a, GamePermission.class);
        intent.putExtra("permission", permissions);
        a.startActivityForResult(intent, 60);
    }

    public static void askPermissions(String[] permissions) {
        // The stored prompt flag is used for both the check and the request, so the notification
        // permission is treated the same way in both.
        if (shouldRequestPermissions(permissions, notificationPromptEnabled)) {
            requestPermissions(permissions, notificationPromptEnabled);
        }
    }

    // ---------------------------------------------------------------- settings

    private static void startSettings(String action, boolean withPackage) {
        Intent intent = new Intent(action);
        if (withPackage) {
            // The package: URI opens this app's details page. The wifi and wireless pages take no
            // data.
            intent.setData(Uri.parse("package:" + getContext().getPackageName()));
        }
        // NEW_TASK is needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no activity handles the settings action, the exception is caught and nothing opens.
        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void openSettings() {
        startSettings(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, true);
    }

    public static void openWifiSettings() {
        startSettings(Settings.ACTION_WIFI_SETTINGS, false);
    }

    public static void openWirelessSettings() {
        startSettings(Settings.ACTION_WIRELESS_SETTINGS, false);
    }

    // ---------------------------------------------------------------- URLs

    /** The device and game parameters appended to templated URLs. */
    public static String getUrlParameters() {
        // Only the model name is URL-encoded. For a model named "My Phone" the d parameter becomes
        // "My%20Phone".
        return "lang=" + getLanguage() + "&country=" + getCountry() + "&d=" + Uri.encode(Build.MODEL)
                + "&f=" + Build.VERSION.RELEASE + "&game_ver=" + MIDlet.gameVersion + "&udid=" + getHdidfv();
    }

    public static String formatUrl(String params, String url) {
        if (url == null || params == null || params.length() == 0) {
            return url;
        }
        // "page" with "a=1" gives "page?a=1", and "page?x=2" gives "page?x=2&a=1". A null url or
        // empty params returns the url unchanged.
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + params;
    }

    public static String toWrapperUrl(String url) {
        return url != null ? url.trim() : null;
    }

    private static String legalUrl(String page, String lang) {
        // page and lang are inserted without encoding.
        return "https://legal.example/" + page + "?lang=" + lang;
    }

    public static String getTermsUrl(String lang) {
        return legalUrl("terms", lang);
    }

    public static String buildTermsUrl(String lang) {
        return getTermsUrl(lang);
    }

    public static String getPrivacyUrl(String lang) {
        return legalUrl("privacy", lang);
    }

    public static String buildPrivacyUrl(String lang) {
        return getPrivacyUrl(lang);
    }

    public static String buildLegalUrl(String lang) {
        return legalUrl("legal", lang);
    }

    public static String buildContactUrl(String lang) {
        return legalUrl("contact", lang);
    }

    public static String getEulaUrl(String lang) {
        return legalUrl("eula", lang);
    }

    public static String getCoppaUrl(String region) {
        return legalUrl("coppa", region);
    }

    public static String getHelpUrl(String lang) {
        // Once a non-empty marketing URL is set, every language gets that same URL.
        return marketingSiteUrl.length() > 0 ? marketingSiteUrl : legalUrl("help", lang);
    }

    public static String getStoreUrl() {
        // The market: scheme opens this package's store page. userId and userStatus are encoded,
        // and stringParam is appended raw.
        return "market://details?id=" + getContext().getPackageName() + "&uid=" + Uri.encode(userId)
                + "&status=" + Uri.encode(userStatus) + "&p=" + stringParam;
    }

    // ---------------------------------------------------------------- logging

    public static void initLogger(String name, boolean enabled, String path) {
        // Only the enabled flag is kept for each name.
        loggers.put(name, Boolean.valueOf(enabled));
    }

    public static void logGlot(String message) {
        // A single enabled logger turns on every logGlot message, not only the messages for that
        // logger.
        if (debugEnabled || loggers.containsValue(Boolean.TRUE)) {
            Log.d("GLOT", message);
        }
    }


    public static void writeLog(String message) {
        // Unlike logGlot, this always logs, whatever the debug and logger flags say.
        Log.d("GLOT", message);
    }

    public static String sha1Hex(byte[] data) {
        try {
            // SHA-1 yields 20 bytes, which become 40 lower-case hex characters. If the digest is
            // not available, an empty string is returned.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
