/*
 * An ActionCallback that completes a coin purchase paid with item 2. getIndex checks the count of
 * item 2 against the cost and, if it is enough, deducts the cost and reports the purchase to
 * AdManager when it is initialized. It then credits the amount to item 1 and starts the
 * PackPurchaseScreen flow. When funds are short it changes nothing and returns the shortfall.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.engine.ActionCallback;

final class CoinPurchaseStep implements ActionCallback
{
    private int cost;
    private int offerId;
    private int currencyType;
    private int amount;
    
    CoinPurchaseStep(final ExchangeMenu exchangeMenu, final int cost, final int offerId, final int currencyType, final int amount) {
        this.cost = cost;
        this.offerId = offerId;
        this.currencyType = currencyType;
        this.amount = amount;
    }
    
    @Override
    public final int getIndex() {
        // Stays 0 on success; for example a cost of 50 with 30 held returns 20, and the inventory
        // is left untouched.
        int n = 0;
        if (Inventory.getCount(2) >= this.cost) {
            Inventory.addCount(2, -this.cost);
            if (AdManager.getInstance() != null && AdManager.isInitialized()) {
                AdManager.trackPurchase(this.offerId, this.currencyType);
            }
            Inventory.addCount(1, this.amount);
            PackPurchaseScreen.getInstance().startPurchase(this.offerId, "Coin", this.amount, null);
        }
        else {
            // amount still missing
            n = this.cost - Inventory.getCount(2);
        }
        return n;
    }
    
    @Override
    public final int getCount() {
        return 2;
    }
    
    @Override
    public final void onPause() {
    }
    
    @Override
    public final void onUpdate() {
    }
    
    @Override
    public final void onRelease() {
    }
}
