/*
 * Follow-up callback for regular building purchases made from EditHud, charging balance 1 and
 * repeating the regular success steps.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.engine.ActionCallback;

final class UseSlotCallback implements ActionCallback
{
    private EditHud editHud;
    private int cost;

    UseSlotCallback(EditHud editHud, int cost) {
        this.editHud = editHud;
        this.cost = cost;
    }

    @Override
    public final int getIndex() {
        if (Inventory.getBalance(1) >= cost) {
            Inventory.addBalance(1, -cost);
            return 0;
        }
        // On a shortfall the current balance is recorded, then the missing amount is returned, so
        // cost 80 with balance 50 gives 30.
        Inventory.recordBalance(Inventory.getBalance(1));
        return cost - Inventory.getBalance(1);
    }

    @Override
    public final int getCount() {
        return 1;
    }

    @Override
    public final void onUpdate() {
        // With a building selected and layer 79 inactive, the building's map exits the city;
        // otherwise a selected pedestrian is dismissed.
        if (this.editHud.selectedBlock != null && !ScreenManager.getLayer(79).active) {
            this.editHud.selectedBlock.map.exitCity(false);
        } else if (this.editHud.selectedItem != null) {
            CityManager.getCity().dismissPendingPedestrian();
        }
    }

    @Override
    public final void onRelease() {
        // selectedBlock may be unset when the action ends.
        if (this.editHud.selectedBlock != null) {
            this.editHud.selectedBlock.notifyStateChanged(false);
        }
    }

    @Override
    public final void onPause() {
        // Same steps as EditHud's regular success path, without placing an extra copy of the
        // building.
        this.editHud.selectedBlock.notifyStateAction(0);
        if (AdManager.getInstance() != null && AdManager.isInitialized()) {
            AdManager.reportBuilding(this.editHud.selectedBlock);
        }
        RmsManager.requestSave();
    }
}
