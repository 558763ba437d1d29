/*
 * Dialog callback for updates: retry quits the app, and cancel clears the dialog-showing flag and
 * may quit.
 */
package com.solsatra.android.GAND.GloftDMKP;

import javax.microedition.midlet.MIDlet;

final class UpdateCallback implements DialogCallback {
	UpdateCallback(DownloadDialogTask task) {

	}

	@Override
	public final void onRetry() {
		MIDlet.activeMidlet.quitApp();
	}

	@Override
	public final void onCancel() {
		AutoUpdateManager.isDialogShowing = false;
		// Cancelling quits the app only for update status 2, 3 or 5; other statuses return to the
		// app.
		if ((AutoUpdateManager.getUpdateStatus() == 2) || (AutoUpdateManager.getUpdateStatus() == 3)
				|| (AutoUpdateManager.getUpdateStatus() == 5))
			MIDlet.activeMidlet.quitApp();
	}
}
