/*
 * Listener for the incomplete-code error dialog. Both choices log an event and send command 27 to
 * InputCodeScreen, which empties the input if any digit was entered.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class InputCodeClearListener implements StateListener {
    private InputCodeScreen screen;

    InputCodeClearListener(InputCodeScreen inputCodeScreen) {
        this.screen = inputCodeScreen;
    }

    @Override
    public final void onOpen() {
        Analytics.logEvent(31);
        this.screen.onCommand(27);
    }

    @Override
    public final void onClose() {
        Analytics.logEvent(29);
        this.screen.onCommand(27);
    }
}
