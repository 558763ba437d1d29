/*
 * Receives the result of the IapStateMachine request made in ProgressSaver.setupLayout and routes
 * it. A feed goes to onBundleFeed; index 7 passes a ShopItem to PurchaseFlow.purchaseItem, index 2
 * opens the code input screen, and every status or other result closes the popup.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.social.IndexedValue;
import com.solsatra.android.GAND.social.ShopItem;
import com.solsatra.callback.ResultCallback;

import java.util.Vector;

import com.solsatra.android.GAND.balance.StringTable;
final class ProgressSaverCallback implements ResultCallback {
    private ProgressSaver host;

    ProgressSaverCallback(ProgressSaver saver) {
        host = saver;
    }

    @Override
    public final void onStatus(int statusCode) {
        Log2.reservedLog("GUILayer_PopUp_StarterPack: show(), callback error");
        host.close();
    }

    @Override
    public final void onData(Object result) {
        LoadingLayer.close();
        IndexedValue dataVal = (IndexedValue) result;
        IapStateMachine.getInstance().clearResult();
        // Index 10 carries the feed vector; the default case expects value to be an Integer error
        // code for getErrorMessage.
        switch (dataVal.index) {
        case 10:
            host.setFlag16(false);
            host.onBundleFeed((Vector) dataVal.value);
            break;

        case 7:
            host.close();
            PurchaseFlow.purchaseItem((ShopItem) dataVal.value);
            break;

        case 2:
            host.close();
            InputCodeScreenBase.createScreen().activate(false);
            break;

        default:
            host.close();
            Log2.reservedLog("Error in bundle pack: IAP StateMachine in state -> " + dataVal.index);
            int errCode = (Integer) dataVal.value;
            ScreenManager.showTitledMessage(
                IapStateMachine.getInstance().getErrorMessage(errCode),
                StringTable.getString(16486));
        }
    }
}
