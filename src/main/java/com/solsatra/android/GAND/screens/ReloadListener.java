/*
 * Listener that PurchaseCallback2 passes to the purchase error dialog, and its constructor ignores
 * that argument. Opening records event 31 and refreshes only the first active screen among
 * ShopState, StarterPack, ProgressSaver and PurchaseMenu. Unlike the index-10 path, it never
 * checks BundlePopup. Closing records event 29.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

class ReloadListener implements StateListener {
    ReloadListener(final PurchaseCallback2 purchaseCallback2) {
    }

    public final void onOpen() {
        Analytics.track(31);
        if (ShopState.getInstance().active) {
            ShopState.getInstance().retryPurchase();
        }
        else if (StarterPack.getInstance().active) {
            StarterPack.getInstance().init();
        }
        else if (ProgressSaver.getInstance().active) {
            ProgressSaver.getInstance().reload();
        }
        else if (PurchaseMenu.getInstance().active) {
            PurchaseMenu.getInstance().retryPurchase();
        }
    }

    public final void onClose() {
        Analytics.track(29);
    }
}
