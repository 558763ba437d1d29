/*
 * UI-thread runnable that replaces any current progress dialog with a new BackPressToastDialog
 * spinner showing the given message.
 */
package com.solsatra.android.GAND.GloftDMKP;

final class ShowProgressRunnable implements Runnable {
    private InGameBrowserActivity activity;
    private String message;

    ShowProgressRunnable(InGameBrowserActivity inGameBrowserActivity, String str) {
        this.activity = inGameBrowserActivity;
        this.message = str;
    }

    public final void run() {
        try {
            // Dismissing first keeps at most one dialog attached to the activity; style 0 is the
            // spinner, outside touches don't close it, back shows a toast instead, and any
            // exception is swallowed.
            InGameBrowserActivity.dismissProgress(this.activity);
            this.activity.progressDialog = new BackPressToastDialog(this.activity, this.activity);
            this.activity.progressDialog.setProgressStyle(0);
            this.activity.progressDialog.setMessage(this.message);
            this.activity.progressDialog.setCanceledOnTouchOutside(false);
            this.activity.progressDialog.show();
        } catch (Exception e) {
        }
    }
}
