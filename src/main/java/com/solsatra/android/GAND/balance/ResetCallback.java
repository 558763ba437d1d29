/*
 * State listener used for a game reset: onOpen records analytics event 31, logs the start and
 * switches the DialogManager to the loading state with the flag given at construction; onClose
 * only records event 29.
 */
package com.solsatra.android.GAND.balance;

import com.solsatra.android.GAND.screens.listener.StateListener;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.android.GAND.state.StateLoadingSystems;
import com.solsatra.android.GAND.engine.Log2;

final class ResetCallback implements StateListener {
    private boolean reloadOnReset;

    ResetCallback(boolean doReload) {
        reloadOnReset = doReload;
    }

    @Override
    public final void onOpen() {
        Analytics.trackEvent(31);
        Log2.reservedLog("8599566 Reset game started");
        DialogManager.getInstance().switchStateWithVisitFlag(StateLoadingSystems.getInstance(), 1, "Loading", reloadOnReset);
    }

    @Override
    public final void onClose() {
        Analytics.trackEvent(29);
    }
}
