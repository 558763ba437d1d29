/*
 * Receives the result of a resend started by InputCodeScreenBase.resendCode. onData clears the
 * state machine's result and the loading layer, then branches on the IndexedValue index. Index 2
 * is success, index 7 buys the ShopItem in value, and any other index shows an error dialog for
 * the Integer code in value. onStatus only logs and reports the error.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.gllib.GLLib;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.social.IndexedValue;
import com.solsatra.android.GAND.social.ShopItem;
import com.solsatra.callback.ResultCallback;

import com.solsatra.android.GAND.balance.StringTable;
final class ResendResultListener implements ResultCallback {
    private InputCodeScreenBase screen;

    ResendResultListener(InputCodeScreenBase inputCodeScreenBase) {
        this.screen = inputCodeScreenBase;
    }

    @Override
    public final void onStatus(int i) {
        Log2.log("GUILayer_IAP_InputCode resend error");
        AdManager.reportError(GLLib.getErrorCode(), GLLib.getErrorMessage());
        GameEvents.isSupported();
    }

    @Override
    public final void onData(Object obj) {
        IndexedValue indexedValue = (IndexedValue) obj;
        IapStateMachine.getInstance().clearResult();
        LoadingLayer.close();
        Log2.log("result.getResult() = " + indexedValue.index);
        switch (indexedValue.index) {
            case 2:
                Log2.log("result.getData() " + indexedValue.value);
                // Skipped only when the data is -100
                if ((indexedValue.value != null && ((Integer) indexedValue.value).intValue() == -100 ? 0 : 1) != 0) {
                    this.screen.setFlag16(true);
                    MainMenuScreen.getInstance().showExitDialog();
                }
                this.screen.clearInput();
                return;
            default:
                // Other indexes must carry an Integer value, which getErrorMessage turns into the
                // dialog text.
                int intValue = ((Integer) indexedValue.value).intValue();
                AdManager.reportError(GLLib.getErrorCode(), GLLib.getErrorMessage());
                GameEvents.isSupported();
                ScreenManager.showDialog(IapStateMachine.getInstance().getErrorMessage(intValue), StringTable.getString(16486), null, new QuitConfirmListener(this), new EmptyDialogAction(this));
                return;
            case 7:
                PurchaseFlow.purchaseItem((ShopItem) indexedValue.value);
                return;
        }
    }
}
