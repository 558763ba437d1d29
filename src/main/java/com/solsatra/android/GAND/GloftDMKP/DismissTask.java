package com.solsatra.android.GAND.GloftDMKP;

/**
 * Closes the downloading dialog of an update that stopped with an error.
 */
final class DismissTask implements Runnable {
	private ErrorDialogs owner;

	DismissTask(ErrorDialogs owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			if (this.owner.progressDialog != null)
				this.owner.progressDialog.dismiss();
		} catch (Exception e) {
		}
		// Cleared even when dismiss throws, so later updates no longer touch the closed dialog.
		this.owner.progressDialog = null;
	}
}
