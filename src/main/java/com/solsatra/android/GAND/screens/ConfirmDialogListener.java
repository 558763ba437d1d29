/*
 * Listener for BattleResultMenu's pedestrian-found dialog that logs analytics event 31 on open and
 * does nothing on close.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class ConfirmDialogListener implements StateListener {
    ConfirmDialogListener(BattleResultMenu menu) {
    }

    @Override
    public final void onOpen() {
        Analytics.logEvent(31);
    }

    @Override
    public final void onClose() {
    }
}
