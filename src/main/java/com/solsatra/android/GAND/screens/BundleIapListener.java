/*
 * Receives the result of the IAP request that BundlePopup.onEnter starts on Android and acts on
 * the popup it was built with. Both callbacks close the loading overlay first. A status error just
 * closes the popup. Data is routed by its index: 10 fills the popup with the store item list, 2
 * and 7 close the popup and open the code-input screen or buy the returned item, and any other
 * index closes the popup and shows a titled error message.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.social.IndexedValue;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

import java.util.Vector;

import com.solsatra.android.GAND.balance.StringTable;
final class BundleIapListener implements ResultCallback {
    private BundlePopup popup;

    BundleIapListener(BundlePopup popup2) {
        this.popup = popup2;
    }

    @Override
    public final void onStatus(int errorCode) {
        Log2.reservedLog("GUILayer_PopUp_Bundle: initIAP(), callback error");
        LoadingLayer.close();
        this.popup.close();
    }

    @Override
    public final void onData(Object data) {
        LoadingLayer.close();
        IndexedValue result = (IndexedValue) data;
        // The state machine's stored result is cleared before the switch, which works only from
        // the local reference.
        IapStateMachine.getInstance().clearResult();
        switch (result.index) {
            case 2:
                Log2.reservedLog("Request sent for bundle: " + this.popup.bundle.getName());
                this.popup.close();
                InputCodeScreenBase.createScreen().activate(false);
                return;
            case 7:
                Log2.reservedLog("Item purchased for bundle: " + this.popup.bundle.getName());
                this.popup.close();
                PurchaseFlow.purchaseItem((com.solsatra.android.GAND.social.ShopItem) result.value);
                return;
            case 10:
                // This undoes the setFlag16(true) that onEnter sets before the request, then hands
                // the store item list to populateItems.
                this.popup.setFlag16(false);
                this.popup.populateItems((Vector) result.value);
                return;
            default:
                Log2.reservedLog("IAP Error for bundle: " + this.popup.bundle.getName());
                this.popup.close();
                // In this branch the value must be an Integer error category; anything else fails
                // the cast with a ClassCastException before any message is shown.
                int category2 = ((Integer) result.value).intValue();
                ScreenManager.showTitledMessage(IapStateMachine.getInstance().getErrorMessage(category2), StringTable.getString(16486));
                return;
        }
    }
}
