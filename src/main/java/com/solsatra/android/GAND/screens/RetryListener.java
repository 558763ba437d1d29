/*
 * Confirm listener for the PIN screen's resend dialog. Opening the dialog logs an event and asks
 * the owning screen to resend the code; closing it only logs an event.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class RetryListener implements StateListener {

    RetryListener(PinEntryScreen pinentryscreen){
        owner = pinentryscreen;
    }

    @Override
    public final void onOpen() {
        Analytics.track(31);
        owner.resendCode();
    }

    @Override
    public final void onClose() {
        Analytics.track(29);
    }

    private PinEntryScreen owner;
}
