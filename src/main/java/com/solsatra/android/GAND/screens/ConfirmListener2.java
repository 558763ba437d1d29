/*
 * Logs one analytics event when the state it listens to opens and a different one when it closes;
 * the menu screen passed to the constructor is ignored.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class ConfirmListener2 implements StateListener
{
    ConfirmListener2(final GameMenuScreen gameMenuScreen) {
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
