/*
 * Handles cancel of the page-load error dialog, such as by the back key, the same way as its OK
 * button: exitReason becomes LoadPageFailed and the browser closes.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.content.DialogInterface;

final class LoadErrorCancelListener implements DialogInterface.OnCancelListener {
    private LoadErrorDialogRunnable parent;

    LoadErrorCancelListener(LoadErrorDialogRunnable loadErrorDialogRunnable) {
        this.parent = loadErrorDialogRunnable;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        InGameBrowserActivity.exitReason = "LoadPageFailed";
        this.parent.client.activity.closeBrowser();
    }
}
