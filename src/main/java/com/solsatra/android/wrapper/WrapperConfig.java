/*
 * Holds settings shared across the whole process as public static fields with no synchronization.
 * Fields without an initializer start as false, null or 0 by Java defaults, so code that reads
 * them must allow for those values until something assigns them.
 */
package com.solsatra.android.wrapper;

/**
 * WrapperConfig - Static settings shared across the game wrapper.
 */
public final class WrapperConfig {

	public static boolean initialized = false;
	public static int errorCode = 0;
	public static boolean paused = false;
	/**
	 * Orientation is kept as a string and defaults to "sensorLandscape".
	 */
	public static String screenOrientation = "sensorLandscape";
	public static boolean soundEnabled = false;
	public static boolean vibrationEnabled = false;
	public static int retryCount = 0;
	public static boolean rateDialogShown;
	public static boolean adsEnabled = false;
	public static boolean loggingEnabled = false;
	/**
	 * appChannel, appVersion and buildNumber have no initializer, so they start as null.
	 */
	public static String appChannel;
	public static boolean storagePermitted = false;
	public static String language = "";
	public static String region = "";
	public static String appVersion;
	public static String buildNumber;
	public static boolean wifiOnly = false;
	public static boolean notificationsEnabled;
	public static boolean cameraEnabled;
	public static boolean locationEnabled;
	public static boolean smsEnabled = false;
	public static int sessionCount = 0;
	public static boolean updateRequired;
	public static String serverUrl = "";
	public static String authToken = "";
	public static boolean crashReportingEnabled = false;
	public static boolean debugEnabled;
	public static boolean keepScreenOn = false;
	public static boolean fullscreen = false;
	public static boolean landscapeLocked = false;
	public static boolean analyticsEnabled = false;
	public static int emulatorMode = 0;
	public static int configFlags = 0;
	/**
	 * Screen width and height start at 0 and keep that value until some code assigns them;
	 * PermissionRationaleDialog reads both.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static boolean permissionsChecked = false;
	public static boolean networkReady = false;

}
