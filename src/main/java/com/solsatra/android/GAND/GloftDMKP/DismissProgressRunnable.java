/*
 * Closes the activity's progress dialog if it has one, clears the reference and then removes
 * overlay views through AppPaths; any exception is swallowed.
 */
package com.solsatra.android.GAND.GloftDMKP;

import com.solsatra.android.wrapper.AppPaths;

final class DismissProgressRunnable implements Runnable {
    private InGameBrowserActivity activity;

    DismissProgressRunnable(InGameBrowserActivity inGameBrowserActivity) {
        this.activity = inGameBrowserActivity;
    }

    public final void run() {
        try {
            if (this.activity.progressDialog != null) {
                this.activity.progressDialog.dismiss();
            }
            // Cleared even when already null, so later checks and ShowProgressRunnable see no
            // dialog.
            this.activity.progressDialog = null;
            AppPaths.removeOverlayViews();
        } catch (Exception e) {
        }
    }
}
