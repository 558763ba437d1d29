/*
 * Receives the outcome of the IapStateMachine purchase that PurchaseFlow.buyItem starts, and
 * clears the ShopState pause that buyItem set. onStatus treats its argument as an error code: it
 * clears the state machine's result and issues a new request whose ReloadCallback may retry the
 * purchase. onData branches on the IndexedValue index. It shows an error dialog by default,
 * refreshes the active purchase screen on 10, opens the code-input screen on 2 and hands the
 * purchased item to PurchaseFlow.purchaseItem on 7.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.IndexedValue;
import com.solsatra.android.GAND.social.ShopItem;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.callback.ResultCallback;
import com.solsatra.gllib.GLLib;

import com.solsatra.android.GAND.balance.StringTable;
class PurchaseCallback2 implements ResultCallback {

    /**
     * Read by ReloadCallback so that a retry buys this same item again.
     */
    final ShopItem item;
    
    PurchaseCallback2(final ShopItem item) {
        this.item = item;
    }

    @Override
    public final void onStatus(int errorCode) {
        ShopState.getInstance().paused = false;
        Log2.log("GUILayer_IAP_ShopCash callback error " + errorCode);
        AdManager.refresh(GLLib.getStoreId(), GLLib.getStoreItem());
        GameEvents.isSupported();
        IapStateMachine.getInstance().autoClearResult = true;
        IapStateMachine.getInstance().clearResult();
        // ReloadCallback keeps this callback only to reach item when it calls buyItem again.
        IapStateMachine.getInstance().runRequest(new ReloadCallback(this));
    }

    @Override
    public final void onData(Object o) {
        ShopState.getInstance().paused = false;
        // The cast throws ClassCastException if o is not an IndexedValue. The index picks the
        // branch, and value holds an error code or a ShopItem depending on that index.
        final IndexedValue indexedValue = (IndexedValue) o;
        IapStateMachine.getInstance().clearResult();
        Log2.log("IAP: purchase success result " + indexedValue.index);
        LoadingLayer.close();
        Log2.log("MARLO Tracking IAP success " + indexedValue.index);
        Log2.log("MARLO purchased: " + item.toString());
        switch (indexedValue.index) {
            default: {
                // Any index other than 2, 7 and 10 counts as a failure, and value is the code
                // passed to getErrorMessage.
                final int errorCode = (int) indexedValue.value;
                AdManager.refresh(GLLib.getStoreId(), GLLib.getStoreItem());
                GameEvents.isSupported();
                Analytics.track(33);
                // Opening the dialog's ReloadListener refreshes the first active purchase screen.
                ScreenManager.showDialog(IapStateMachine
                        .getInstance().getErrorMessage(errorCode),
                        StringTable.getString(16486), null, new ReloadListener(this),
                        new PurchaseErrorDialogListener(this));
                break;
            }
            case 10: {
                Log2.log("MARLO Tracking IAP entering FEED_READY");
                Log2.log("purchased feed ready");
                // Nothing is refreshed unless requiresRefresh is set. When it is set, only the
                // first active screen in the order ShopState, StarterPack, ProgressSaver,
                // PurchaseMenu, BundlePopup is refreshed.
                if (!IapStateMachine.getInstance().requiresRefresh) {
                    break;
                }
                Log2.log("reloaded");
                if (ShopState.getInstance().active) {
                    ShopState.getInstance().retryPurchase();
                    break;
                }
                if (StarterPack.getInstance().active) {
                    StarterPack.getInstance().init();
                    break;
                }
                if (ProgressSaver.getInstance().active) {
                    ProgressSaver.getInstance().reload();
                    break;
                }
                if (PurchaseMenu.getInstance().active) {
                    PurchaseMenu.getInstance().retryPurchase();
                    break;
                }
                if (BundlePopup.getInstance().active) {
                    BundlePopup.getInstance().reload();
                    break;
                }
                break;
            }
            case 2: {
                Log2.log("MARLO Tracking IAP entering REQUEST_SENT");
                StarterPack.getInstance().hide();
                ProgressSaver.getInstance().hide();
                BundlePopup.getInstance().hide();
                // The flag is true only when the item's imageName equals sms_2d exactly.
                InputCodeScreenBase.createScreen()
                        .activate("sms_2d".equals(item.imageName));
                break;
            }
            case 7: {
                Log2.log("MARLO Tracking IAP entering ITEM_PURCHASED");
                StarterPack.getInstance().hide();
                ProgressSaver.getInstance().hide();
                BundlePopup.getInstance().hide();
                // This uses the ShopItem carried in the result rather than this.item, so the item
                // that gets granted is the one the store reported.
                PurchaseFlow.purchaseItem((ShopItem) indexedValue.value);
                break;
            }
        }
    }
}
