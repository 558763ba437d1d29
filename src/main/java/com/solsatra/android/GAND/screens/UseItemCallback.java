/*
 * Follow-up callback for premium building purchases, built by EditHud with the shop price and shop
 * type index. It charges balance 2 and repeats EditHud's premium success steps.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.social.TextIds;
import com.solsatra.android.GAND.balance.BundlesManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.engine.ActionCallback;

final class UseItemCallback implements ActionCallback
{
    private EditHud editHud;
    private int cost;
    private int variant;

    UseItemCallback(EditHud editHud, int cost, int variant) {
        this.editHud = editHud;
        this.cost = cost;
        this.variant = variant;
    }

    @Override
    public final int getIndex() {
        // Deducts the cost and returns 0 when balance 2 covers it; otherwise nothing is spent and
        // the shortfall is returned, so cost 50 with balance 30 gives 20.
        if (Inventory.getBalance(2) >= cost) {
            Inventory.addBalance(2, -cost);
            return 0;
        }
        return cost - Inventory.getBalance(2);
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
        // Uses the building selected on the HUD at this moment: action 0, bundle reset by variant,
        // an ad report when available, and a save.
        this.editHud.selectedBlock.notifyStateAction(0);
        BundlesManager.resetBundleOnReward(this.variant == 0 ? TextIds.REWARD_TYPE_FIRST : TextIds.REWARD_TYPE_SECOND, this.editHud.selectedBlock.buildingId);
        if (AdManager.getInstance() != null && AdManager.isInitialized()) {
            AdManager.reportBuilding(this.editHud.selectedBlock);
        }
        RmsManager.requestSave();
    }
}
