/*
 * Listener for BattleResultMenu's state 2 dialog that logs analytics event 31 when it opens and
 * event 29 when it closes.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class ResultDialogListener implements StateListener {

    ResultDialogListener(final BattleResultMenu menu) {
    }

    @Override
    public final void onOpen() {
        Analytics.logEvent(31);
    }

    @Override
    public final void onClose() {
        Analytics.logEvent(29);
    }
}
