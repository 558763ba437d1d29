/*
 * StateListener that ExchangeMenu passes to PackPurchaseScreen. On open it logs analytics event 31
 * and asks ShopState to dispatch its pending work; on close it logs event 29.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class ExchangeCallback implements StateListener
{
    private String currencyName;
    
    ExchangeCallback(final ExchangeMenu exchangeMenu, final String currencyName) {
        this.currencyName = currencyName;
    }
    
    @Override
    public final void onOpen() {
        Analytics.logEvent(31);
        ShopState.getInstance().dispatchPending();
    }
    
    @Override
    public final void onClose() {
        Analytics.logEvent(29);
    }
}
