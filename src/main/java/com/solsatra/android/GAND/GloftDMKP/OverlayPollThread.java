/*
 * Every 10 seconds while the browser runs, polls for new messages off the UI thread and stores the
 * result in indicatorData, then posts OverlayVisibilityUpdater to the UI thread, which shows the
 * indicator for a non-null result and hides it otherwise.
 */
package com.solsatra.android.GAND.GloftDMKP;

final class OverlayPollThread extends Thread {
    final InGameBrowserActivity activity;

    OverlayPollThread(InGameBrowserActivity inGameBrowserActivity) {
        this.activity = inGameBrowserActivity;
    }

    public final void run() {
        while (InGameBrowserActivity.isRunning) {
            this.activity.indicatorData = InGameBrowserActivity.pollNewMessages(this.activity, 16777232);
            this.activity.runOnUiThread(new OverlayVisibilityUpdater(this));
            try {
                Thread.sleep(10000);
            } catch (Exception e) {
            }
        }
    }
}
