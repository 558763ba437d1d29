/*
 * Listener for the resend confirmation dialog. Confirming logs an event and calls the screen's
 * resendCode, while cancelling only logs an event and leaves the code screen as it was.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class ResendConfirmListener implements StateListener {
    private InputCodeScreen screen;

    ResendConfirmListener(InputCodeScreen inputCodeScreen) {
        this.screen = inputCodeScreen;
    }

    @Override
    public final void onOpen() {
        Analytics.logEvent(31);
        this.screen.resendCode();
    }

    @Override
    public final void onClose() {
        Analytics.logEvent(29);
    }
}
