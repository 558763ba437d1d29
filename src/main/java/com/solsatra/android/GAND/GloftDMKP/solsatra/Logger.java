/*
 * Sends wrapper log output to android.util.Log at one priority per method; debug, info, warning,
 * error(Throwable) and logException only forward to another method here. Each message goes through
 * String.valueOf, so a null message logs as the text "null".
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra;

import android.util.Log;

/**
 * Log output of the wrapper, over android.util.Log; every call takes a tag and a message.
 */
public class Logger {

	private Logger() {
	}

	public static void log(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void trace(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		log(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void warning(String tag, String msg) {
		warn(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void error(Throwable e) {
		exception(e);
	}

	public static void exception(Throwable e) {
		// Throwables always go out under the fixed tag "Wrapper" at error priority, with their
		// stack trace attached.
		Log.e("Wrapper", "Exception", e);
	}

	public static void logException(Throwable e) {
		exception(e);
	}
}
