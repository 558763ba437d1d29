/*
 * Contract a caller hands to showError to learn how the alert was closed.
 */
package com.solsatra.android.GAND.GloftDMKP;

public abstract interface DialogCallback {
	public abstract void onRetry();

	public abstract void onCancel();
}
