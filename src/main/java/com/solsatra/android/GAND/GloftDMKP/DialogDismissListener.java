/*
 * When the loading dialog is dismissed, sets ErrorDialogs.dialogSuppressed and
 * DownloadConfig.debugMode to true; the shower argument is ignored.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    DialogDismissListener(LoadingDialogShower shower) { }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        ErrorDialogs.dialogSuppressed = true;
        DownloadConfig.debugMode = true;
    }
}
