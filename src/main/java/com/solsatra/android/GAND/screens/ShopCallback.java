/*
 * Receives the store state machine's callbacks for one PurchaseMenu purchase flow, created by
 * startPurchaseFlow. onData ends the pending request, closes the loading layer and branches on the
 * result index; every branch except 7 first asks the menu to close if the item is already owned,
 * and stops there when it did.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.social.IndexedValue;
import com.solsatra.android.GAND.social.ShopItem;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.screens.listener.StateListener;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.callback.ResultCallback;

import java.util.Vector;

import com.solsatra.android.GAND.balance.StringTable;
class ShopCallback implements StateListener, ResultCallback
{
    final PurchaseMenu menu;
    
    ShopCallback(final PurchaseMenu menu) {
        this.menu = menu;
    }
    
    /**
     * Error status: the request is no longer pending and the buy button stays disabled; the
     * loading layer is left as it is.
     */
    @Override
    public final void onStatus(final int n) {
        Log2.error("IAP_ShopMenu callback error");
        this.menu.purchasePending = false;
        this.menu.disableBuyButton();
    }
    
    @Override
    public void onOpen() {
        Analytics.record(31);
        this.menu.disableBuyButton();
    }
    
    @Override
    public void onClose() {
        Analytics.record(29);
    }
    
    @Override
    public final void onData(final Object o) {
        this.menu.purchasePending = false;
        LoadingLayer.close();
        final IndexedValue indexedValue = (IndexedValue) o;
        IapStateMachine.getInstance().clearResult();
        switch (indexedValue.index) {
            default: {
                if (!menu.closeIfOwned()) {
                    Analytics.record(33);
                    // Unknown indices show an error dialog whose message is looked up from the
                    // result value as an error code.
                    ScreenManager.showDialog(IapStateMachine.getInstance().getErrorMessage((int) indexedValue.value), StringTable.getString(16486), null, this, new EmptyPurchaseListener(this));
                }
                break;
            }

            case 7: {
                // Index 7 carries the bought ShopItem; its type becomes the code ProductCallback
                // later passes to onPurchaseCode.
                String s = ((ShopItem) indexedValue.value).type;
                PurchaseFlow.processPurchase((ShopItem) indexedValue.value, new ProductCallback(this, s));
                break;
            }
            case 10: {
                if (!menu.closeIfOwned()) {
                    ShopState.resetPurchaseFlags(indexedValue.value, 2);
                    // Index 10 carries the product list. Items sold as store products show their
                    // matched product; others get local prices, the next-level price in upgrade
                    // mode and the base price in buy mode, each multiplied by 1000.
                    if (CharacterDefinitions.usesStoreProduct(menu.itemId)) {
                        menu.showProducts((Vector) indexedValue.value);
                        break;
                    }
                    if (menu.mode == 1) {
                        final Pedestrian building = CityManager.getCityOrPending().findBuildingByType(menu.itemId);
                        menu.getButton(20).setTextId(33025);
                        menu.getButton(20).setEnabled(true);
                        final int price = building.getUpgradePrice(TimeUtil.decode(building.level) + 1);
                        menu.getLabel(3).setTextOnly(StringTable.formatAmount(price * 1000));
                        menu.getLabel(3).setVisible(true);
                        break;
                    }
                    if (menu.mode == 0) {
                        menu.getButton(20).setTextId(33026);
                        menu.getButton(20).setEnabled(true);
                        final int basePrice = CharacterDefinitions.getBasePrice(menu.itemId);
                        if (basePrice < 0) {
                            GameEvents.logEvent();
                        }
                        menu.getLabel(3).setTextOnly(StringTable.formatAmount(basePrice * 1000));
                        menu.getLabel(3).setVisible(true);
                    }
                }
                break;
            }

            // Index 2 opens the code entry screen with the buy button disabled.
            case 2: {
                if (!menu.closeIfOwned()) {
                    menu.disableBuyButton();
                    InputCodeScreenBase.createScreen().activate(false);
                }
                break;
            }
        }
    }
}
