/*
 * Listener for the dialog that processPurchase shows in place of the success screen. Opening
 * records event 31, then calls DoShowPurchaseSuccessful with the stored item and the caller's
 * listener. Closing only records event 29.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;
import com.solsatra.android.GAND.social.ShopItem;

class DeferredPurchaseListener implements StateListener {
    private ShopItem item;
    private StateListener listener;

    DeferredPurchaseListener(final ShopItem item, final StateListener listener) {
        this.item = item;
        this.listener = listener;
    }

    public final void onOpen() {
        Analytics.track(31);
        PurchaseFlow.DoShowPurchaseSuccessful(this.item, this.listener);
    }

    public final void onClose() {
        Analytics.track(29);
    }
}
