/*
 * Drives a CityBuilding while it produces. Entering resets the elapsed time kept encoded in
 * startTime. Each update adds the frame delta and, once the total reaches getCoinValue() seconds,
 * clamps it and switches the building to the shared ResetState. Rendering draws the building, and
 * the overlay draws a timer bar unless the speed-up screen is showing this building.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.data.BuildingTable;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.screens.SpeedUpScreen;
import com.solsatra.android.GAND.screens.ThunderEffect;

public final class ActorStateProducing extends BaseState
{
    /**
     * Package-visible shared instance; it is not created in this class.
     */
    static ActorStateProducing instance;
    
    @Override
    public final void onActiveChanged(final Actor actor, final boolean active) {
    }
    
    @Override
    public final void onEnter(final Actor actor) {
        // Every actor given this state must be a CityBuilding, or the cast throws.
        final CityBuilding cityBuilding = (CityBuilding)actor;
        cityBuilding.startTime = TimeUtil.encode(0L);
        CatalogHolder.instance.track(147, cityBuilding.buildingId, 0, 0, 0);
        // Type 5 buildings also log an analytics event and turn on the thunder effect, which
        // onExit turns off again.
        if (cityBuilding.type == 5) {
            Analytics.logEvent(37);
            ThunderEffect.getInstance().setActive(true);
        }
    }
    
    @Override
    public final void onExit(final Actor actor) {
        final CityBuilding cityBuilding = (CityBuilding)actor;
        // On leaving, the first sprite layer is cleared, a speed-up dialog showing this building
        // is closed, and city commands are disabled.
        cityBuilding.spriteLayers[0] = null;
        if (SpeedUpScreen.getInstance().active && SpeedUpScreen.getInstance().queueItem == actor) {
            SpeedUpScreen.getInstance().closeDialog();
        }
        CityManager.getCityOrPending().allowCommand = false;
        if (cityBuilding.type == 5) {
            ThunderEffect.getInstance().setActive(false);
        }
    }
    
    @Override
    public final void onUpdate(final Actor actor) {
        final CityBuilding cityBuilding = (CityBuilding)actor;
        cityBuilding.ensureLairController();
        cityBuilding.updateLairController();
        cityBuilding.updateHitArea();
        // Decodes the elapsed milliseconds, adds the frame delta through Log2.addTime and encodes
        // the result again.
        cityBuilding.startTime = TimeUtil.encode(Log2.addTime(TimeUtil.decode(cityBuilding.startTime), FrameTimer.getDelta()));
        // The coin value counts in seconds. A value of 60 ends production at 60000 ms, and the
        // clamp stops the stored time from passing that limit.
        if (TimeUtil.decode(cityBuilding.startTime) >= cityBuilding.getCoinValue() * 1000) {
            cityBuilding.startTime = TimeUtil.encode(cityBuilding.getCoinValue() * 1000);
            // ResetState's shared instance is created on first use.
            if (ResetState.instance == null) {
                ResetState.instance = new ResetState();
            }
            cityBuilding.setState(ResetState.instance);
        }
    }
    
    @Override
    public final void onRender(final Actor actor) {
        final Camera cityState = CityManager.getCityState();
        final CityBuilding cityBuilding = (CityBuilding)actor;
        cityBuilding.render(cityState);
        // Draws the building before the lair controller ticks.
        cityBuilding.tickLairController();
    }
    
    @Override
    public final void onOverlay(final Actor actor) {
        final CityBuilding cityBuilding = (CityBuilding)actor;
        // The timer bar takes elapsed seconds, the total seconds, the production amount scaled and
        // negated, and the remaining time formatted as text. For example, a coin value of 60 with
        // 45000 ms elapsed gives 45 of 60, with 15000 ms shown as remaining.
        if (!SpeedUpScreen.getInstance().active || SpeedUpScreen.getInstance().queueItem != cityBuilding) {
            cityBuilding.drawTimerBar((int)(TimeUtil.decode(cityBuilding.startTime) / 1000L), cityBuilding.getCoinValue(), -Log2.scale(BuildingTable.getProduction(cityBuilding.category, cityBuilding.buildingId)), StringTable.formatTime((int)(cityBuilding.getCoinValue() * 1000 - TimeUtil.decode(cityBuilding.startTime))));
        }
    }
}
