/*
 * Listener that onCommand attaches to the ConfirmScreen2 layer. Opening records event 31 and
 * starts the store purchase through buyItem. Closing only records event 29.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;
import com.solsatra.android.GAND.social.ShopItem;

class DiscountConfirmListener implements StateListener {
    private ShopItem item;

    DiscountConfirmListener(final ShopItem item) {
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
