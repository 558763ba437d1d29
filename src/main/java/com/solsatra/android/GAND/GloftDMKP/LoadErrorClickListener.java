/*
 * Handles the OK button of the page-load error dialog; it sets exitReason to LoadPageFailed before
 * calling closeBrowser, so the reason is in place when closing runs.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.content.DialogInterface;

final class LoadErrorClickListener implements DialogInterface.OnClickListener {
    private LoadErrorDialogRunnable parent;

    LoadErrorClickListener(LoadErrorDialogRunnable loadErrorDialogRunnable) {
        this.parent = loadErrorDialogRunnable;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        InGameBrowserActivity.exitReason = "LoadPageFailed";
        this.parent.client.activity.closeBrowser();
    }
}
