/*
 * StateListener that only records analytics, event 31 when opened and event 29 when closed; the
 * ShopState argument is not kept.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class LoggingCallback implements StateListener
{
    LoggingCallback(final ShopState cashShopPanel) {
    }
    
    @Override
    public final void onOpen() {
        Analytics.logEvent(31);
    }
    
    @Override
    public final void onClose() {
        Analytics.logEvent(29);
    }
}
