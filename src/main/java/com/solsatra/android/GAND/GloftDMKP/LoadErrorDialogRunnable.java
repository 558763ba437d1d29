/*
 * Runs on the UI thread after a page fails to load; it hides the WebView and shows a localized
 * alert whose OK button and cancel both close the browser with exitReason set to LoadPageFailed.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

final class LoadErrorDialogRunnable implements Runnable {
    final InGameWebViewClient client;
    private WebView webView;

    LoadErrorDialogRunnable(InGameWebViewClient inGameWebViewClient, WebView webView) {
        this.client = inGameWebViewClient;
        this.webView = webView;
    }

    public final void run() {
        this.webView.setVisibility(View.INVISIBLE);
        try {
            AlertDialog create = new AlertDialog.Builder(this.client.activity).setPositiveButton(this.client.activity.getString(this.client.activity.okLabelIds[InGameBrowserActivity.languageIndex]), new LoadErrorClickListener(this)).setOnCancelListener(new LoadErrorCancelListener(this)).setMessage(this.client.activity.getString(this.client.activity.loadErrorMessageIds[InGameBrowserActivity.languageIndex])).create();
            // Outside touches can't dismiss it, so it ends only through OK or cancel; any
            // exception while building or showing it is swallowed and the WebView stays hidden.
            create.setCanceledOnTouchOutside(false);
            create.show();
        } catch (Exception e) {
        }
    }
}
