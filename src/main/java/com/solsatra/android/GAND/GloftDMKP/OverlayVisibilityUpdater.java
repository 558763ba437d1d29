package com.solsatra.android.GAND.GloftDMKP;

final class OverlayVisibilityUpdater implements Runnable {
    private OverlayPollThread thread;

    OverlayVisibilityUpdater(OverlayPollThread overlayPollThread) {
        this.thread = overlayPollThread;
    }

    public final void run() {
        if (this.thread.activity.indicatorView != null) {
            try {
                // The indicator is VISIBLE (0) when data came back and GONE (8) when it is null.
                this.thread.activity.indicatorView.setVisibility(this.thread.activity.indicatorData != null ? 0 : 8);
            } catch (Exception e) {
            }
        }
    }
}
