/*
 * A callback given to Inventory.tryConsume that carries the screen and the cost. getIndex deducts
 * the cost from counter 2 only when the counter covers it: with a counter of 40 and a cost of 30
 * it deducts and returns 0, and with a counter of 20 it returns the shortfall of 10 without
 * deducting. onPause commits the purchase through the owning screen.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.engine.ActionCallback;
import com.solsatra.android.GAND.engine.TimeUtil;

final class PurchaseCallback4 implements ActionCallback {
    private BonusQuestScreen owner;
    private int requiredAmount;

    PurchaseCallback4(BonusQuestScreen owner, int requiredAmount) {
        this.owner = owner;
        this.requiredAmount = requiredAmount;
    }

    @Override
    public final int getIndex() {
        if (Inventory.getCounter(2) >= requiredAmount) {
            Inventory.addAmount(2, -requiredAmount);
            return 0;
        } else {
            return requiredAmount - Inventory.getCounter(2);
        }
    }

    @Override
    public final int getCount() {
        return 1;
    }

    @Override
    public final void onPause() {
        owner.commitPurchase();
        if (AdManager.getInstance() != null && AdManager.isInitialized()) {
            Pedestrian building = CityManager.getCurrentCity().getBuilding(owner.slotId);
            if (building != null) {
                TimeUtil.decodeValue(building.level);
                AdManager.flush();
            }
        }
    }

    @Override
    public final void onUpdate() {}

    @Override
    public final void onRelease() {}
}
