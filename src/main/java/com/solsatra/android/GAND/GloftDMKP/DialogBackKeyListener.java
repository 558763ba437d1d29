/*
 * Handles Back on DownloadingDialog's confirmation dialog. Events within backDelay of the opening
 * press are ignored. The first later event only clears keyPressedFlag, and the next one toggles
 * ErrorDialogs.paused and cancels the dialog.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogBackKeyListener implements DialogInterface.OnKeyListener {
	DialogBackKeyListener(DownloadingDialog d) {

	}

	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (System.currentTimeMillis() - DownloadingDialog.lastBackTime >= DownloadingDialog.backDelay)) {
			if (!DownloadingDialog.keyPressedFlag) {
				ErrorDialogs.paused = !ErrorDialogs.paused;
				DownloadingDialog.confirmShowing = false;
				dialog.cancel();
			} else {
				DownloadingDialog.keyPressedFlag = false;
			}
		}
		return false;
	}
}
