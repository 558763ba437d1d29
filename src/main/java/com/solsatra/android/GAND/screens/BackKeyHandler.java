/*
 * Listener that logs analytics event 101 each time onOpen runs; onClose does nothing.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class BackKeyHandler implements StateListener {
    BackKeyHandler(ShopMenu shopMenu) {
    }

    @Override
    public final void onOpen() {
        Analytics.logEvent(101);
    }

    @Override
    public final void onClose() {
    }
}
