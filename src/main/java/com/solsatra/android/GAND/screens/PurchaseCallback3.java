/*
 * StateListener that PurchaseMenu2 passes to PackPurchaseScreen after a character purchase. On
 * open it logs event 31 and then closes and reopens the ShopState store; on close it logs event
 * 29.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class PurchaseCallback3 implements StateListener
{
    PurchaseCallback3(final PurchaseMenu2 purchaseMenu2) {
    }
    
    @Override
    public final void onOpen() {
        Analytics.logEvent(31);
        ShopState.getInstance().closeStore();
        ShopState.getInstance().openStore();
    }
    
    @Override
    public final void onClose() {
        Analytics.logEvent(29);
    }
}
