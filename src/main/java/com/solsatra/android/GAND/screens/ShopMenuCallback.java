/*
 * Listens to the shop's store screen and to the results of in-app purchase requests, sharing state
 * with the ShopState it holds. onOpen closes the store and runs any pending callback once.
 * onStatus and onData both clear the shop's in-progress flag and close the loading layer. onData
 * then dispatches on the result index to the code screen, an item purchase, the store listing or
 * an error dialog.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.screens.listener.StateListener;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.social.IndexedValue;
import com.solsatra.android.GAND.social.ShopItem;
import com.solsatra.android.GAND.engine.ActionCallback;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;
import java.util.Vector;

import com.solsatra.android.GAND.balance.StringTable;
class ShopMenuCallback implements StateListener, ResultCallback
{
    final ShopState shop;
    
    ShopMenuCallback(final ShopState shop) {
        this.shop = shop;
    }
    
    @Override
    public void onOpen() {
        Analytics.logEvent(31);
        this.shop.closeStore();
        // pendingCallback is cleared before onUpdate runs, so the action cannot run twice even if
        // it leads back into onOpen.
        if (this.shop.pendingCallback != null) {
            final ActionCallback action = this.shop.pendingCallback;
            this.shop.pendingCallback = null;
            action.onUpdate();
        }
    }
    
    @Override
    public void onClose() {
        Analytics.logEvent(29);
    }
    
    @Override
    public final void onStatus(final int n) {
        Log2.log("IAP_ShopMenu callback error");
        // On an error status, only the in-progress flag and the loading layer are reset; nothing
        // else is retried.
        this.shop.iapInProgress = false;
        LoadingLayer.close();
    }
    
    @Override
    public final void onData(final Object o) {
        this.shop.iapInProgress = false;
        LoadingLayer.close();
        // The type of value depends on the index: a ShopItem for 7, a Vector for 10, and an
        // Integer error code for indices other than 2.
        final IndexedValue indexedValue = (IndexedValue)o;
        IapStateMachine.getInstance().clearResult();
        switch (indexedValue.index) {
            case 2: {
                InputCodeScreenBase.createScreen().activate(false);
                break;
            }
            case 7: {
                PurchaseFlow.purchaseItem((ShopItem)indexedValue.value);
                break;
            }
            case 10: {
                GameEvents.isSupported();
                this.shop.openStore();
                // The store opens first, then shows the current shopMode with the received list,
                // and finally slides out.
                this.shop.showMode(this.shop.shopMode, (Vector)indexedValue.value);
                this.shop.slideOut();
                break;
            }
            default: {
                Analytics.logEvent(33);
                // Buttons are refreshed and components 9 and 5 hidden before the error dialog
                // opens, with this object as its listener.
                this.shop.updateButtons(true);
                this.shop.getComponent(9).setVisible(false);
                this.shop.getComponent(5).setVisible(false);
                ScreenManager.showDialog(IapStateMachine.getInstance().getErrorMessage(((Integer)indexedValue.value).intValue()), StringTable.getString(16486), null, this, new PurchaseTask(this));
                break;
            }
        }
    }
}
