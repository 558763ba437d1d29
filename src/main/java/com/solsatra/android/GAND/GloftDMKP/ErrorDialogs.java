/*
 * Keeps the shared activity and localized error texts in static fields and drives the download
 * dialogs. The constructor records the activity, applies any forced language, queues the loading
 * dialog on the UI thread and caches the error strings. showError then clears the busy flag,
 * queues dismissal of the progress dialog when one is held, and queues the error alert unless
 * dialogs are suppressed. The alert task reads these static fields, so the constructor has to run
 * before showError.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.Locale;

public final class ErrorDialogs {
	public static Activity activity = null;
	public static int retryCount = 0;
	public static int maxRetries = 0;
	public static long timestamp = 0L;
	public static String ioErrorMessage = null;
	public static String errorMessage = null;
	public static String networkErrorMessage = null;
	public static boolean initialized = true;
	public static boolean paused = false;
	public static boolean dialogSuppressed = false;
	public static String languageCode = null;
	static String userAgent = null;
	String label = "";
	String statusText = "";
	DownloadingDialog progressDialog = null;

	ErrorDialogs(Activity activity, boolean notify) {
		// Writing through this still sets the static field, so every instance shares the activity
		// from the most recent construction.
		this.activity = activity;
		DownloadConfig.busy = true;
		// Runs before the string lookups below so they resolve in the forced language.
		updateLocale();

		((Activity) this.activity).runOnUiThread(new LoadingDialogShower(this));

		String errMsg = this.activity.getString(R.string.string_error_io_exception);

		ioErrorMessage = errMsg.equals("") ? this.activity
				.getString(R.string.string_error_io_exception) : errMsg;

		errMsg = this.activity.getString(R.string.string_error_exception);

		errorMessage = errMsg.equals("") ? this.activity
				.getString(R.string.string_error_exception) : errMsg;

		errMsg = this.activity.getString(R.string.string_network_error);

		networkErrorMessage = errMsg.equals("") ? this.activity
				.getString(R.string.string_network_error) : errMsg;

		String dialogTxt = this.activity.getString(R.string.string_downloading);

		dialogTxt = dialogTxt.equals("") ? this.activity
				.getString(R.string.string_downloading) : dialogTxt;

		dialogTxt = this.activity.getString(R.string.string_download_finish_dialog_successfull);

		dialogTxt = dialogTxt.equals("") ? this.activity
				.getString(R.string.string_download_finish_dialog_successfull)
				: dialogTxt;

		initialized = true;
	}

	/**
	 * Does nothing while languageCode is null; otherwise it replaces the JVM default locale and
	 * the base context's resource configuration, which needs activity to be set already.
	 */
	public static void updateLocale() {
		if (languageCode != null) {
			Locale locale = new Locale(languageCode);

			Locale.setDefault(locale);

			Configuration config = new Configuration();
			config.locale = locale;
			activity.getBaseContext()
					.getResources()
					.updateConfiguration(config, null);
		}

	}

	public final void showError(
			DialogCallback callback) {
		DownloadConfig.busy = false;
		if ((activity != null) && (this.progressDialog != null)) {
			activity.runOnUiThread(new DismissTask(this));
		}
		if (!dialogSuppressed)
			activity.runOnUiThread(new AlertDialogTask(this, callback));
	}
}
