/*
 * Answers device questions from the application context stored by init, the system services
 * reached through it (connectivity, telephony, Wi-Fi, settings), and Build and Locale.
 * Connectivity is read fresh on every call and reduced to one of the CONNECTIVITY_ codes, which
 * getConnectivityName turns into text. Lookups whose source can be null return "" in that case, so
 * callers always get a string to send.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Device facts the wrapper sends with its requests and events: ids, language, country, operator
 * and connectivity. init(Context) must run first (GameConfig.init does it).
 */
public class DeviceInfo {

	/** Connectivity types: 0 none, 1 Wi-Fi, 2 ethernet, 4..8 mobile by generation (2G, 2.5G, 3G, 4G, 5G). */
	public static final int CONNECTIVITY_NONE = 0;
	public static final int CONNECTIVITY_WIFI = 1;
	public static final int CONNECTIVITY_ETHERNET = 2;
	public static final int CONNECTIVITY_2G = 4;
	public static final int CONNECTIVITY_25G = 5;
	public static final int CONNECTIVITY_3G = 6;
	public static final int CONNECTIVITY_4G = 7;
	public static final int CONNECTIVITY_5G = 8;

	/**
	 * Created eagerly; its context stays null until init runs, and the methods that reach system
	 * services or resources fail before that.
	 */
	private static final DeviceInfo INSTANCE = new DeviceInfo();

	private Context context;

	private DeviceInfo() {
	}

	public static DeviceInfo getInstance() {
		return INSTANCE;
	}

	public synchronized void init(Context ctx) {
		// Keeping the application context rather than the caller's means the singleton does not
		// hold on to an activity.
		context = ctx.getApplicationContext();
	}

	public float dpToPixels(float dp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return dp * metrics.density;
	}

	private NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public boolean isConnected() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	public int getCurrentConnectivityType() {
		NetworkInfo info = activeNetwork();
		// A network that exists but is not yet connected, for example still connecting, reports
		// NONE.
		if (info == null || !info.isConnected()) {
			return CONNECTIVITY_NONE;
		}
		// The type decides Wi-Fi and ethernet; every other type falls through and is graded by its
		// mobile subtype.
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return CONNECTIVITY_WIFI;
		case ConnectivityManager.TYPE_ETHERNET:
			return CONNECTIVITY_ETHERNET;
		default:
			break;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return CONNECTIVITY_2G;
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return CONNECTIVITY_25G;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return CONNECTIVITY_4G;
		case TelephonyManager.NETWORK_TYPE_NR:
			return CONNECTIVITY_5G;
		default:
			// Any subtype not listed above, including UMTS, HSPA and unknown subtypes, counts as
			// 3G.
			return CONNECTIVITY_3G;
		}
	}

	public static String getConnectivityName(int type) {
		switch (type) {
		case CONNECTIVITY_NONE:
			return "NONE";
		case CONNECTIVITY_WIFI:
			return "WIFI";
		case CONNECTIVITY_ETHERNET:
			return "ETHERNET";
		case CONNECTIVITY_2G:
			return "2G";
		case CONNECTIVITY_25G:
			return "2.5G";
		case CONNECTIVITY_3G:
			return "3G";
		case CONNECTIVITY_4G:
			return "4G";
		case CONNECTIVITY_5G:
			return "5G";
		default:
			return "UNKNOWN";
		}
	}

	/** Language of the device with its country when there is one, e.g. "en_US". */
	public String getLanguage2() {
		Locale locale = Locale.getDefault();
		// Without a country only the language is returned, e.g. "fr" rather than "fr_FR".
		return locale.getCountry().length() == 0 ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
	}

	public String getCountryCode() {
		TelephonyManager tm = telephony();
		String country = tm == null ? null : tm.getSimCountryIso();
		// A missing or empty SIM country falls back to the locale's country; upper-casing with
		// Locale.US turns "us" into "US" the same way whatever the device language.
		if (country == null || country.length() == 0) {
			country = Locale.getDefault().getCountry();
		}
		return country.toUpperCase(Locale.US);
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** Operator code (MCC+MNC) of the SIM, or "" without one. */
	public String getMccMnc() {
		TelephonyManager tm = telephony();
		String op = tm == null ? null : tm.getSimOperator();
		return op == null ? "" : op;
	}

	public String getAndroidId() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** Same as getAndroidId: the id sent as the subscriber number. */
	public String getDefaultDeviceId() {
		return getAndroidId();
	}


	public String getDeviceSerial() {
		String serial = Build.SERIAL;
		// Build.UNKNOWN is the platform's placeholder serial, so it is reported as "" like a null
		// one.
		return serial == null || serial.equals(Build.UNKNOWN) ? "" : serial;
	}





	public String getMacAddress2() {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String mac = null;
		try {
			// Any exception here, including a null connection info, yields "" instead of reaching
			// the caller.
			mac = wm == null ? null : wm.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			mac = null;
		}
		return mac == null ? "" : mac;
	}

}
