/*
 * Search state for a CityBuilding. Entering applies -boostValue to value 2. Activation completes
 * the search: it moves the building to DefaultState with staggered slot timers and spawns rewards
 * beside it. These rewards are money and gold collectables sized by GameBalance table 20 at the
 * building's productionRate, plus a chance-based item that is taken from inventory when dropped.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.screens.TabbedCharacterScreen;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;

public final class SearchState extends BaseState {
        static SearchState instance;
        
    // callbacks
    /////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onEnter(Actor actor) {
                CityBuilding building = (CityBuilding)actor;

                building.adjustValue(2, -building.boostValue);
    }
        @Override
        public final void onExit(Actor actor) {
                ((CityBuilding)actor).hasTouchFlag = false;
        }

    @Override
    public final void onActiveChanged ( Actor actor, boolean flag) {
        Analytics.trackEvent(43);
        CityBuilding building = (CityBuilding)actor;

        building.setState(DefaultState.getInstance());
        // Timers are cumulative so DefaultState releases slots one after another: draws of 1500,
        // 1200 and 1800 give 1500, 2700 and 4500.
        for (int i = 0; i < building.slots.length; ++i) {
            building.slotCounts[i] = Log2.randomInt(1000, 2000);
            if (i > 0) {
                building.slotCounts[i] += building.slotCounts[i - 1];
            }
        }

        com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
        // The drop tile is one column right of the horizontal centre and one row above the
        // vertical centre, e.g. column 10 with width 4 gives 13.
        MapNode point = cm.grid.tileAt(building.getTileColumn() + building.getWidthTiles() / 2 + 1, building.getTileRow() + building.getHeightTiles() / 2 - 1);
        int money = GameBalance.getValue(20, 13, building.productionRate);
        int gold = GameBalance.getValue(20, 14, building.productionRate);
        Collectable.spawn(-2, money, cm.nextId, cm, point, 0,  true);
        Collectable.spawn(-1, gold, cm.nextId, cm, point, 0,  true);
        int[] stocked = Inventory.getStockCounts();
        int[] reserved = Inventory.getReservedCounts();
        int rewardType = GameBalance.getValue(20, 11, building.productionRate);
        int actualStock = TimeUtil.scaleValue(stocked[rewardType]);
        int actualReserve = reserved[rewardType];
        // The item roll needs a positive type from row 11 with scaled stock plus reserve above 0.
        // A Log2.randomInt(1, 100) at or under row 12's chance drops it, flagged 1 when reserved
        // items exist, and consumes one unit.
        if (rewardType > 0 && actualStock + actualReserve > 0) {
            int chance = GameBalance.getValue(20, 12, building.productionRate);
            if ( Log2.randomInt(1, 100) <= chance) {
                Collectable.spawn(rewardType, 1, CityManager.getCurrentCity().nextId, CityManager.getCurrentCity(), point, (reserved[rewardType] == 0) ? 0 : 1,  true);
                Inventory.consumeItem(rewardType, 1);
            }
        }
        cm.allocateId();
        int param1 = GameBalance.getValue(20, 13, building.productionRate);
        int param2 = GameBalance.getValue(20, 14, building.productionRate);
        // The ad call receives the same table-20 money and gold values that were spawned above.
        AdManager.showAd(param1, 0,
            param2, 199853, TabbedCharacterScreen.tabMessageId, 0);
        CatalogHolder.instance.logEvent(134, building.productionRate, 0, 0, 0);
    }

        @Override
        public final void onRender(Actor actor) {
                Camera cam = CityManager.getCityState();
                CityBuilding building = (CityBuilding)actor;

                building.renderCamera(cam);
        }
        @Override
        public final void onOverlay(Actor actor) {
                CatalogHolder.drawOverlay((CityBuilding)actor);
        }
}
