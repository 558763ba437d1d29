/*
 * Static state and helpers for the update check. startDownload stores the download folder and, at
 * most once per 20 seconds, starts a VersionCheckTask thread. That thread fills the carrier fields
 * through collectSimInfo, reads the server reply with readStream and sets updateStatus,
 * downloadLink and checkDone. Results are kept in the AUTOUPDATE preference group under keys
 * ending in the running MIDlet-Version, so each new version starts with no stored status or link.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.midlet.MIDlet;

import com.solsatra.android.wrapper.AppPaths;

public class AutoUpdateManager {
	public static boolean isDialogShowing;
	/**
	 * Holds -6 until a check finishes; VersionCheckTask then sets 0, -1 or the stored status.
	 */
	static int updateStatus = -6;
	static String downloadLink = "";
	private static long lastCheckTime = 0L;
	/**
	 * collectSimInfo fills these lazily and keeps each one's first non-null value for the rest of
	 * the process.
	 */
	static String networkOperator = null, networkOperatorName = null, simOperator = null, simOperatorName = null,
			networkCountryIso = null, simCountryIso = null;
	static boolean isNetworkRoaming;
	public static boolean paused = false;
	public static boolean checkDone = false;

	/**
	 * Joins all lines with their line breaks dropped, so "a\nb" gives "ab". A read failure is
	 * printed and the text read so far is returned. A null stream gives an empty string.
	 */
	static String readStream(InputStream is) throws IOException {
		String line = "";
		if (is != null) {
			StringBuilder total = new StringBuilder();
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				while (true) {
					line = reader.readLine();
					if (line == null)
						break;
					total.append(line);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				is.close();
			}
			return total.toString();
		} else {
			return "";
		}
	}

	public static void saveUpdateStatus(int status) {
		AppPaths.setPreference("PREFERENCE_UPATE_STATUS_" + MIDlet.getProperty(MIDlet.activeMidlet, "MIDlet-Version"),
				Integer.valueOf(status), "AUTOUPDATE");
	}

	public static boolean isCheckDone() {
		return checkDone;
	}

	public static void resetCheckDone() {
		checkDone = false;
	}

	public static String getDownloadLink() {
		return AppPaths.getPreferenceString(
				"PREFERENCE_DOWNLOAD_LINK" + MIDlet.getProperty(MIDlet.activeMidlet, "MIDlet-Version"),
				null, "AUTOUPDATE");

	}

	/**
	 * A forced-blocking value of 3 overrides everything. Otherwise the saved status for this
	 * version is returned, or 0 when none was saved; for example, forced 0 with saved 2 gives 2.
	 */
	public static int getUpdateStatus() {

		int type = 0;
		int version_type_forced = AppPaths.getPreferenceInt(
				"PREFERENCE_VERSION_BLOCKING_FORCE_TO_UPDATE_" + MIDlet.getProperty(MIDlet.activeMidlet, "MIDlet-Version"),
				0, "AUTOUPDATE");
		if (version_type_forced == 3)
			type = 3;
		else {
			type = AppPaths.getPreferenceInt("PREFERENCE_UPATE_STATUS_" + MIDlet.getProperty(MIDlet.activeMidlet, "MIDlet-Version"),
					0, "AUTOUPDATE");
			AppPaths.getPreferenceInt("PREFERENCE_KEY_GAME_LAUNCHES", 0, "AUTOUPDATE");
		}

		return type;
	}

	/**
	 * The SIM state only picks the tag that replaces a blank operator value. An absent SIM with an
	 * empty network operator stores "SIM_ABSENT", and a ready SIM falls to "SIM_ERROR_UNKNOWN".
	 * Country codes are never replaced, and roaming is re-read on every call.
	 */
	public static void collectSimInfo() {
		TelephonyManager telephonyManager = (TelephonyManager) AppPaths.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String error_msg = "";
		switch (telephonyManager.getSimState()) {

		case TelephonyManager.SIM_STATE_ABSENT:
			error_msg = "SIM_ABSENT";
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			error_msg = "SIM_PIN_REQUIRED";
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			error_msg = "SIM_PUK_REQUIRED";
			break;
		default:
			error_msg = "SIM_ERROR_UNKNOWN";
		}

		if (networkOperator == null) {
			networkOperator = telephonyManager.getNetworkOperator();
		}

		if (networkOperator.trim().length() == 0)
			networkOperator = error_msg;

		if (networkOperatorName == null)
			networkOperatorName = telephonyManager.getNetworkOperatorName();

		if (networkOperatorName.trim().length() == 0)
			networkOperatorName = error_msg;

		if (simOperator == null) {
			simOperator = telephonyManager.getSimOperator();
		}

		if (simOperator.trim().length() == 0)
			simOperator = error_msg;

		if (simOperatorName == null) {
			simOperatorName = telephonyManager.getSimOperatorName();
		}

		if (simOperatorName.trim().length() == 0)
			simOperatorName = error_msg;

		if (networkCountryIso == null) {
			networkCountryIso = telephonyManager.getNetworkCountryIso();
		}

		if (simCountryIso == null) {
			simCountryIso = telephonyManager.getSimCountryIso();
		}

		isNetworkRoaming = telephonyManager.isNetworkRoaming();
	}

	public static void onPause() {
		paused = true;
	}

	public static void onResume() {
		paused = false;
	}

	public static void startUpdateCheck(String url) {
		Thread dialogThread = new Thread(new DownloadDialogTask(url));
		dialogThread.start();
	}

	/**
	 * Remaps four tags, case-insensitively, so "cn" becomes "ZH". Any other tag is stored
	 * unchanged.
	 */
	public static void setLocale(String lang) {
		if (lang.equalsIgnoreCase("CN"))
			ErrorDialogs.languageCode = "ZH";
		else if (lang.equalsIgnoreCase("ES_LATAM"))
			ErrorDialogs.languageCode = "EC";
		else if (lang.equalsIgnoreCase("NL"))
			ErrorDialogs.languageCode = "ID";
		else if (lang.equalsIgnoreCase("CZ"))
			ErrorDialogs.languageCode = "ZT";
		else
			ErrorDialogs.languageCode = lang;

	}

	/**
	 * Prepares the folder for a later download and starts VersionCheckTask; no file is fetched
	 * here.
	 */
	public static void startDownload(String url) {
		String apkName = MIDlet.getProperty(MIDlet.activeMidlet, "MIDlet-Name").replaceAll(" ", "") + ".apk";
		String s = "/storage/sdcard0";
		// Characters other than letters, digits, '.' and '-' become '_', and .apk is swapped for
		// .bin, so "My Game" gives "MyGame.apk" and then "MyGame.bin".
		String fname = apkName.replaceAll("[^a-zA-Z0-9.-]", "_").replaceAll(".apk", ".bin");
		File cachePath = android.os.Environment.getExternalStorageDirectory();
		if (cachePath != null) {
			s = cachePath.getPath();
		}
		s += "/Android/data/" + AppPaths.getActivity().getApplicationContext().getPackageName() + "/files/download/";

		if (Build.VERSION.SDK_INT > 22) {
			String permissionPath = "" + AppPaths.getContext().getExternalFilesDir(null);
			s = permissionPath + "/download/";
		}
		DownloadConfig.downloadDirectory = s;
		File oldfile = new File(DownloadConfig.downloadDirectory + fname);
		if (oldfile.exists()) {
			oldfile.delete();
		}
		AppPaths.getPreferenceInt("PREFERENCE_KEY_GAME_LAUNCHES", 0, "AUTOUPDATE");
		// A call within 20 seconds of the last accepted one still does the folder work but starts
		// no check. Calls at 0s and 15s start one thread; a call at 25s starts another.
		if (System.currentTimeMillis() - lastCheckTime < 20000L)
			return;
		else
			lastCheckTime = System.currentTimeMillis();

		Thread vThread = new Thread(new VersionCheckTask(url));
		vThread.start();
	}

	static boolean isEmpty(String s) {
		return (s == null) || (s.length() == 0) || s.equals("null") || (s.trim().length() == 0);
	}

	/**
	 * Uses the key getDownloadLink reads, which has no underscore before the version.
	 */
	public static void saveDownloadLink(String downloadLink) {
		AppPaths.setPreference("PREFERENCE_DOWNLOAD_LINK" + MIDlet.getProperty(MIDlet.activeMidlet, "MIDlet-Version"),
				downloadLink, "AUTOUPDATE");
	}
}
