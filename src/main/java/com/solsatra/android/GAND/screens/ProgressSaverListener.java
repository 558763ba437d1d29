/*
 * Handles ProgressSaver's confirm dialog: opening logs event 31 and ends the bundle offer, while
 * closing only logs event 29; the saver argument is not kept.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class ProgressSaverListener implements StateListener {
    ProgressSaverListener(ProgressSaver saver) {
    }

    @Override
    public final void onOpen() {
        Analytics.logEvent(31);
        ProgressSaver.disableBundle();
    }

    @Override
    public final void onClose() {
        Analytics.logEvent(29);
    }
}
