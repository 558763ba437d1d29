/*
 * The listener for the purchase confirmation dialog. Opening records event 31 and disables the
 * starter pack; closing records event 29.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class StarterPackPurchaseCallback implements StateListener {

    StarterPackPurchaseCallback(StarterPack pack) {}

    @Override
    public final void onOpen() {
        Analytics.track(31);
        StarterPack.disablePack();
    }

    @Override
    public final void onClose() {
        Analytics.track(29);
    }
}
