/*
 * scheduleDrmDialog posts this to the UI thread, where it logs and calls back into
 * checker.showDrmDialog.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.drm;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;

/**
 * Show dialog on UI thread
 */
class ShowDrmDialogTask implements Runnable {
    final DrmChecker checker;

    ShowDrmDialogTask(DrmChecker checker) {
        this.checker = checker;

    }

    @Override
    public void run() {
        Logger.log(DrmChecker.TAG, "Show DRM Interface");
        checker.showDrmDialog();
    }
}
