/*
 * Dialog listener that logs an event and closes the loading layer when the dialog opens, and only
 * logs an event when it closes.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class QuitConfirmListener implements StateListener {

    QuitConfirmListener(ResendResultListener resendresultlistener){
    }

    @Override
    public final void onOpen() {
        Analytics.track(31);
        LoadingLayer.close();
    }

    @Override
    public final void onClose() {
        Analytics.track(29);
    }
}
