/*
 * Process-wide flags and paths shared through static fields; ErrorDialogs sets busy to true on
 * construction and false in showError.
 */
package com.solsatra.android.GAND.GloftDMKP;

public final class DownloadConfig {
	public static boolean debugMode = false;
	public static boolean ready = false;
	public static boolean busy = false;
	public static String downloadDirectory = "/Android/data/com.solsatra.android/files/download/";
	public static boolean useExternalStorage = false;
}
