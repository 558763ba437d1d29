/*
 * Listener that clears the shared DownloadingDialog.confirmShowing flag on cancel; the constructor
 * ignores its dialog argument.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	DialogCancelListener(DownloadingDialog d) {

	}

	public final void onCancel(DialogInterface dialog) {
		DownloadingDialog.confirmShowing = false;
	}
}
