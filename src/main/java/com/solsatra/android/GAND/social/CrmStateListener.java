/*
 * State listener that logs analytics event 31 when opened and event 29 when closed, keeping no
 * state.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class CrmStateListener implements StateListener {
    @Override
    public final void onOpen() {
        Analytics.logEvent(31);
    }

    @Override
    public final void onClose() {
        Analytics.logEvent(29);
    }
}
