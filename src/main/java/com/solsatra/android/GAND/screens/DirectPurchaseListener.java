/*
 * Listener that PurchaseFlow.purchaseItem creates for items the store reports as purchased.
 * Opening records event 31 and calls finishPurchase for the stored item. Closing records event 29.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;
import com.solsatra.android.GAND.social.ShopItem;

class DirectPurchaseListener implements StateListener {
    private ShopItem item;

    DirectPurchaseListener(final ShopItem item) {
        this.item = item;
    }

    public final void onOpen() {
        Analytics.track(31);
        PurchaseFlow.finishPurchase(this.item);
    }

    public final void onClose() {
        Analytics.track(29);
    }
}
