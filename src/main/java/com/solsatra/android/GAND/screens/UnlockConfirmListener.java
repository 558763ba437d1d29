/*
 * Listener for the short-code dialog that only records analytics events on open and close. The
 * screen passed to it is not kept.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class UnlockConfirmListener implements StateListener {

    UnlockConfirmListener(PinEntryScreen pinentryscreen){
    }

    @Override
    public final void onOpen()
    {
        Analytics.track(31);
    }

    @Override
    public final void onClose()
    {
        Analytics.track(29);
    }
}
