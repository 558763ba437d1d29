/*
 * Listener for the plain confirmation dialog that PurchaseFlow.onCommand shows. Opening records
 * event 31 and calls buyItem for the stored item. Closing records event 29.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;
import com.solsatra.android.GAND.social.ShopItem;

class ItemPurchaseListener implements StateListener {
    private ShopItem item;

    ItemPurchaseListener(final ShopItem item) {
        this.item = item;
    }

    public final void onOpen() {
        Analytics.track(31);
        PurchaseFlow.buyItem(this.item);
    }

    public final void onClose() {
        Analytics.track(29);
    }
}
