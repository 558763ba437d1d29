/*
 * Runnable that records the current user agent in ErrorDialogs, replaces the owner's progress
 * dialog with a new DownloadingDialog, shows it and attaches a DialogDismissListener that refers
 * back to this runnable.
 */
package com.solsatra.android.GAND.GloftDMKP;

import com.solsatra.android.wrapper.AppPaths;

final class LoadingDialogShower implements Runnable {
    private ErrorDialogs owner;

    LoadingDialogShower(ErrorDialogs errorDialogs) {
        this.owner = errorDialogs;
    }

    public final void run() {
        ErrorDialogs.userAgent = AppPaths.getUserAgent();
        this.owner.progressDialog = new DownloadingDialog(ErrorDialogs.activity, ErrorDialogs.initialized);
        DownloadingDialog dialog = this.owner.progressDialog;
        if (dialog.progressBar != null) {
            // A maximum of 100 lets progress be given as a percentage; when the bar is null no
            // maximum is set.
            dialog.progressBar.setMax(100);
        }
        this.owner.progressDialog.show();
        this.owner.progressDialog.setOnDismissListener(new DialogDismissListener(this));
    }
}
