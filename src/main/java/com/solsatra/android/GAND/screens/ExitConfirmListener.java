/*
 * Confirm listener for the PIN screen's exit dialog. When the dialog opens it logs an analytics
 * event, closes the PIN screen and resets the shop, and if the purchase menu is active it restarts
 * the purchase flow. When the dialog closes it only logs an event.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class ExitConfirmListener implements StateListener {

    ExitConfirmListener(PinEntryScreen pinentryscreen){
        owner = pinentryscreen;
    }

    @Override
    public final void onOpen() {
        Analytics.track(31);
        owner.activateLayer(false);
        ShopState.getInstance().resetShop();
        PurchaseMenu purchasemenu = PurchaseMenu.getInstance();
        if(purchasemenu.active)
            purchasemenu.startPurchaseFlow();
    }

    @Override
    public final void onClose() {
        Analytics.track(29);
    }

    private PinEntryScreen owner;
}
