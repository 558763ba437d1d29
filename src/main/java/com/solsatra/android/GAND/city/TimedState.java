/*
 * Timed waiting state for a CityBuilding. The building's elapsed time survives leaving and
 * re-entering, because onExit saves startTime into endTime and onEnter restores it. Each update
 * advances that clock. Once the clock reaches 82800000 and the HUD is not open on the building,
 * the building returns to CountdownState with a zeroed clock. Activation changes open or close the
 * purchase offer menu.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.screens.PurchaseMenu3;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.engine.Log2;

public final class TimedState extends BaseState {
        private static TimedState instance;

    // singleton
    /////////////////////////////////////////////////////////////////////////////

    public static TimedState getInstance() {
        if (instance == null) {
            TimedState.instance = new TimedState();
        }
        return TimedState.instance;
    }
    
    // callbacks
    /////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onUpdate(Actor actor) {
        CityBuilding cb = (CityBuilding)actor;

        // Elapsed is advanced via Log2.advanceTime with FrameTimer.getScaled() and stored back, so
        // this state's clock moves in onUpdate.
        cb.startTime = TimeUtil.fromTicks( Log2.advanceTime( TimeUtil.elapsedSince(cb.startTime), FrameTimer.getScaled() ));
        if ( TimeUtil.elapsedSince(cb.startTime) >= 82800000L && (!cb.map.hud.active || cb.map.hud.target != cb)) {
            if (PurchaseMenu3.getInstance().active) {
                PurchaseMenu3.getInstance().activateLayer(false);
            }
            cb.startTime = TimeUtil.fromTicks( 0L);
            cb.setState(CountdownState.getInstance());
        }
    }

    @Override
    public final void onRender(Actor actor) {
        Camera cam = CityManager.getCityState();
        CityBuilding cb = (CityBuilding)actor;

        cb.prepareRender(cam);
        cb.renderCamera(cam);
    }

    @Override
    public final void onEnter(Actor actor) {
        CityBuilding cb = (CityBuilding)actor;
        // Restores the clock saved by onExit, then clears endTime.
        cb.startTime = cb.endTime;
        cb.endTime = TimeUtil.fromTicks( 0L);
    }

    @Override
    public final void onExit(Actor actor) {
        CityBuilding cb = (CityBuilding)actor;

        cb.endTime = cb.startTime;
    }

    @Override
    public final void onActiveChanged ( Actor actor, boolean flag) {
        // Opens the offer only when the menu is closed and the flag is true; a false flag while it
        // is open closes the layer.
        if (!PurchaseMenu3.getInstance().active && flag) {
            CityBuilding cb = (CityBuilding)actor;
            PurchaseMenu3.getInstance().showPurchaseOffer(cb);
        } else if (PurchaseMenu3.getInstance().active && !flag) {
            PurchaseMenu3.getInstance().activateLayer(false);
        }
    }

}
