/*
 * Reacts to the buy-code dialog that InputCodeScreen opens on command 30. Confirming closes the
 * code-entry layer and resets the shop. Cancelling only logs an analytics event.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class BuyCodeListener implements StateListener {
    private InputCodeScreen screen;

    BuyCodeListener(InputCodeScreen inputCodeScreen) {
        this.screen = inputCodeScreen;
    }

    @Override
    public final void onOpen() {
        Analytics.logEvent(31);
        this.screen.activateLayer(false);
        ShopState.getInstance().resetShop();
    }

    @Override
    public final void onClose() {
        Analytics.logEvent(29);
    }
}
