/*
 * Shows an alert titled with the app name resource and carrying the shared error text as HTML,
 * sending both ways of closing it to the stored callback.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.app.AlertDialog;
import android.text.Html;

import com.solsatra.android.wrapper.AppPaths;

final class AlertDialogTask implements Runnable {
	final DialogCallback callback;

	AlertDialogTask(ErrorDialogs errorDialogs, DialogCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(AppPaths.getContext());

		builder.setTitle(ErrorDialogs.activity
				.getString(R.string.MIDlet_Name));
		// Reads the static errorMessage when the task runs, so the alert shows whatever text was
		// stored last before then.
		builder.setMessage(Html.fromHtml(ErrorDialogs.errorMessage));
		builder.setNeutralButton("Ok", new OkClickListener(this));
		builder.setOnCancelListener(new CancelClickListener(this));
		builder.create().show();
	}
}
