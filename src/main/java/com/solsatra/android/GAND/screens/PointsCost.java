/*
 * Charges a fixed amount of currency 2 for PurchaseMenu, which hands it to Inventory.spend, and
 * tells the menu to finish the purchase when onPause runs.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.engine.ActionCallback;

final class PointsCost implements ActionCallback
{
    private PurchaseMenu menu;
    private int cost;
    
    PointsCost(final PurchaseMenu menu, final int cost) {
        this.menu = menu;
        this.cost = cost;
    }
    
    @Override
    public final int getIndex() {
        int n;
        // Deducts the cost and returns 0 when the balance covers it; otherwise charges nothing and
        // returns the shortfall, e.g. cost 50 with 30 held returns 20.
        if (Inventory.getCurrency(2) >= this.cost) {
            Inventory.addCurrency(2, -this.cost);
            n = 0;
        }
        else {
            n = this.cost - Inventory.getCurrency(2);
        }
        return n;
    }
    
    @Override
    public final int getCount() {
        return 1;
    }
    
    @Override
    public final void onPause() {
        this.menu.completePurchase();
    }
    
    @Override
    public final void onUpdate() {
    }
    
    @Override
    public final void onRelease() {
    }
}
