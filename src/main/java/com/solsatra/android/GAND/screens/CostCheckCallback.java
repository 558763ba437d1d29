/*
 * Spend check for ItemSelectScreen's purchase. getIndex takes the cost from currency 2 when the
 * balance covers it and returns 0, and otherwise returns the shortfall. onPause hands control back
 * to the owner's useItem.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.engine.ActionCallback;

final class CostCheckCallback implements ActionCallback {
    private ItemSelectScreen owner;
    private int cost;

    CostCheckCallback(ItemSelectScreen screen, int cost) {
        owner = screen;
        this.cost = cost;
    }

    @Override
    public final int getIndex() {
        // Example: cost 5 with a balance of 3 returns 2 and deducts nothing; a balance of 7
        // deducts 5 and returns 0.
        int costLeft = 0;
        if (Inventory.getCurrency(2) >= cost) {
            Inventory.addCurrency(2, -cost);
            costLeft = 0;
        } else {
            costLeft = cost - Inventory.getCurrency(2);
        }

        return costLeft;
    }

    @Override
    public final int getCount() {
        return 1;
    }

    @Override
    public final void onUpdate() {
    }

    @Override
    public final void onRelease() {
    }

    @Override
    public final void onPause() {
        owner.useItem();
    }
}
