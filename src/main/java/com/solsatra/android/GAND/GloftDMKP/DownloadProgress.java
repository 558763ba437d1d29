/*
 * Holds download progress in one static field shared by all classes.
 */
package com.solsatra.android.GAND.GloftDMKP;

public final class DownloadProgress {
	public static float downloadProgress = 0;
}
