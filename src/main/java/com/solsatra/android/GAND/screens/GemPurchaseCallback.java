/*
 * Spend callback that GemPurchaseScreen hands to Inventory.spendMagic, holding the unrotated
 * price.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.engine.ActionCallback;

final class GemPurchaseCallback implements ActionCallback
{
    private GemPurchaseScreen screen;
    private int cost;

    GemPurchaseCallback(GemPurchaseScreen screen, int cost)
    {
        this.screen = screen;
        this.cost = cost;
    }

    /**
     * With enough of resource 1, deducts the cost and returns 0. Otherwise it records the current
     * amount with setLastPurchaseCost and returns the shortfall: 30 held against a cost of 50
     * returns 20 and deducts nothing.
     */
    @Override
    public final int getIndex()
    {
        int shortfall  = 0;

        if (Inventory.getResourceAmount(1) >= cost)
        {
            Analytics.trackEvent(83);
            Inventory.addResource(1, - cost);
        }
        else
        {
            Inventory.setLastPurchaseCost(Inventory.getResourceAmount(1));
            shortfall = cost - Inventory.getResourceAmount(1);
        }

        return shortfall;
    }

    @Override
    public final int getCount()
    {
        return 1;
    }

    @Override
    public final void onPause()
    {
        screen.confirmPanel.onStop();
    }

    @Override
    public final void onUpdate()
    {
    }

    @Override
    public final void onRelease()
    {
    }
}
