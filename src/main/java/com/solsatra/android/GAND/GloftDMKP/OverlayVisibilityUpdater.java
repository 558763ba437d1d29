package com.solsatra.android.GAND.GloftDMKP;

import android.view.View;

final class OverlayVisibilityUpdater implements Runnable {
    private OverlayPollThread thread;

    OverlayVisibilityUpdater(OverlayPollThread overlayPollThread) {
        this.thread = overlayPollThread;
    }

    public final void run() {
        if (this.thread.activity.indicatorView != null) {
            try {
                // The indicator is visible when data came back and gone when it is null.
                this.thread.activity.indicatorView.setVisibility(this.thread.activity.indicatorData != null ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
            }
        }
    }
}
