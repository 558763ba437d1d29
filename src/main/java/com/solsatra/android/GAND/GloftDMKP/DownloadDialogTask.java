/*
 * Runnable that resolves a download link, shows an error dialog when there is no network, and
 * otherwise starts a background worker with the link. An ErrorDialogs instance and an
 * UpdateCallback are built on the calling thread and handed to either the UI-thread DialogRunnable
 * or the DownloadWorker thread.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import javax.microedition.midlet.MIDlet;

import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.android.wrapper.WrapperConfig;

final class DownloadDialogTask implements Runnable {
	private String url;

	DownloadDialogTask(String url) {
		this.url = url;
	}

	public final void run() {
		ErrorDialogs d;
		try {
			// Asks for landscape orientation at most once, and only when keepScreenOn is set; any
			// exception here is swallowed so the download still runs.
			if (!MIDlet.orientationLocked && WrapperConfig.keepScreenOn) {
				MIDlet.activeMidlet.handleCommand("SCREEN_ORIENTATION_USER_LANDSCAPE");
				MIDlet.orientationLocked = true;
			}
		} catch (Exception e) {
		}
		d = new ErrorDialogs(MIDlet.activeMidlet, true);
		String link = url;
		// A null or empty constructor URL falls back to the link from AutoUpdateManager.
		if (AutoUpdateManager.isEmpty(link))
			link = AutoUpdateManager.getDownloadLink();

		link = link.substring(link.indexOf("http"));

		UpdateCallback callback = new UpdateCallback(this);
		// Without network, only the dialog is posted to the UI thread and no download thread
		// starts.
		if (!AppPaths.isNetworkAvailable())
			ErrorDialogs.activity.runOnUiThread(new DialogRunnable(d, callback));
		else {
			// On API 30+ without install permission, opens the unknown-sources settings screen,
			// but does not wait for it before starting the download.
			if (Build.VERSION.SDK_INT >= 30) {
				if (!AppPaths.getContext().getPackageManager().canRequestPackageInstalls()) {
					Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
					intent.setData(Uri.parse("package:" + AppPaths.getContext().getApplicationContext().getPackageName()));
					ErrorDialogs.activity.startActivity(intent);
				}

			}

			// The worker reads the link from statusText, with newlines stripped.
			d.statusText = link.replaceAll("\n", "");

			Thread thread = new Thread(new DownloadWorker(d, callback));
			// NORM_PRIORITY + 2 gives the download thread priority 7.
			thread.setPriority(Thread.NORM_PRIORITY + 2);
			thread.start();
		}
	}
}
