/*
 * Handles the outcome of a code submission. onData clears the state machine's result and buys the
 * ShopItem held in the IndexedValue. onStatus shows an error dialog with this object as its
 * listener, so either button clears the input through command 27. InputCodeScreen also calls
 * onStatus directly for an invalid code or a busy state machine.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.social.IndexedValue;
import com.solsatra.android.GAND.social.ShopItem;
import com.solsatra.callback.ResultCallback;

import com.solsatra.android.GAND.balance.StringTable;
class InputCodeSubmitListener implements StateListener, ResultCallback {
    final InputCodeScreen screen;

    InputCodeSubmitListener(InputCodeScreen inputCodeScreen) {
        this.screen = inputCodeScreen;
    }

    @Override
    public final void onStatus(int i) {
        Analytics.logEvent(33);
        ScreenManager.showDialog(StringTable.getString(16438), StringTable.getString(16486), null, this, new InputCodeErrorCallback(this));
    }

    @Override
    public void onOpen() {
        this.screen.onCommand(27);
    }

    @Override
    public void onClose() {
        this.screen.onCommand(27);
    }

    @Override
    public final void onData(Object obj) {
        Analytics.logEvent(82);
        IndexedValue indexedValue = (IndexedValue) obj;
        IapStateMachine.getInstance().clearResult();
        PurchaseFlow.purchaseItem((ShopItem) indexedValue.value);
    }
}
