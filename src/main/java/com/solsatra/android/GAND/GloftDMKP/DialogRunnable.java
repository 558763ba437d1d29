/*
 * Builds and shows the network-error alert: app name as title, ErrorDialogs.networkErrorMessage
 * rendered as HTML, one "Ok" button, and key, click and cancel listeners that all share this
 * runnable's owner and callback.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.app.AlertDialog;
import android.text.Html;

import com.solsatra.android.wrapper.AppPaths;

final class DialogRunnable implements Runnable {
    final ErrorDialogs owner;
    final DialogCallback callback;

    DialogRunnable(ErrorDialogs owner, DialogCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(AppPaths.getContext());
        builder.setTitle(ErrorDialogs.activity.getString(R.string.MIDlet_Name));
        builder.setMessage(Html.fromHtml(ErrorDialogs.networkErrorMessage));
        // With automatic cancel off, the back key acts on the alert only through
        // DialogKeyListener.
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogKeyListener(this));
        builder.setNeutralButton("Ok", new DialogClickListener(this));
        builder.setOnCancelListener(new DialogCancelListener2(this));
        builder.create().show();
    }
}
