/*
 * Handles the alert's neutral Ok button by calling the owning task's callback onCancel, the same
 * path a cancel takes.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {
	private AlertDialogTask parent;

	OkClickListener(AlertDialogTask parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		this.parent.callback.onCancel();
	}
}
