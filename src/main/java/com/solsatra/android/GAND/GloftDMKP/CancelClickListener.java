/*
 * Passes a dialog cancel, such as the back key closing the alert, to the owning task's callback
 * onCancel.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnCancelListener {
	private AlertDialogTask parent;

	CancelClickListener(AlertDialogTask parent) {
		this.parent = parent;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.parent.callback.onCancel();
	}
}
