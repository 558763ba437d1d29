/*
 * Switches a city building into its recovery display and applies what entering and leaving that
 * state does. onEnter gives the building a looping sprite-bank animation, moves it to layer 1,
 * applies the building-0 grant and stamps startTime. After that, each update refreshes the hit
 * area and each render draws with the city camera. Activation toggles the countdown offer, and
 * exit turns the thunder effect off for building 0.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.data.BuildingTable;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.screens.CountdownMenu;
import com.solsatra.android.GAND.screens.ThunderEffect;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.gllib.tilemap.AnimationPlayer;
import com.solsatra.gllib.tilemap.Image;

public final class RecoverState extends BaseState {
    /**
     * Created lazily by the first getInstance call and shared by every building in this state; no
     * locking guards the creation.
     */
    private static RecoverState instance;

    public static RecoverState getInstance() {
        if(RecoverState.instance == null) {
            RecoverState.instance = new RecoverState();
        }

        return RecoverState.instance;
    }

    @Override
    public final void onActiveChanged(Actor actor, boolean active) {
        CityBuilding building = (CityBuilding)actor;
        // The offer opens only when a building whose visit is still locked becomes active, and it
        // uses TimedProductionState.timeoutOffset; deactivation and unlocked buildings both hide
        // the countdown layer.
        if(active && !building.isVisitUnlocked) {
            CountdownMenu.getCountdownMenu().showOffer((CityBuilding)actor, TimedProductionState.timeoutOffset, false);
            return;
        }

        CountdownMenu.getCountdownMenu().activateLayer(false);
    }

    @Override
    public final void onEnter(Actor actor) {
        CityBuilding building = (CityBuilding)actor;
        Image image = SpriteBank.getSprite(BuildingTable.getSlot(0, building.buildingId), 3);
        // A new AnimationPlayer replaces whatever sprite the building had, so each entry restarts
        // the animation.
        building.sprite = new AnimationPlayer(image, 0, 0);
        building.sprite.play(BuildingTable.identity(building.buildingId), -1);
        building.setLayer(1);
        // Building id 0 grants one of each of the three inventory items ending at its social type
        // (type, type-1, type-2, skipping indices below 0) and stops production. A negative type grants nothing.
        if(building.buildingId == 0) {
            int socialType = building.getSocialType();
            if(socialType >= 0) {
                for(int offset = 0; offset < 3 && offset <= socialType; ++offset) {
                    Inventory.add(socialType - offset, 1);
                }
            }

            building.productionRate = 0;
        }

        // Stamped on every entry and for every building id, so re-entering restarts the timing.
        building.startTime = TimeUtil.currentTime(0L);
    }

    @Override
    public final void onExit(Actor actor) {
        if(((CityBuilding)actor).buildingId == 0) {
            ThunderEffect.getInstance().setActive(false);
        }
    }

    @Override
    public final void onUpdate(Actor actor) {
        ((CityBuilding)actor).updateHitArea();
    }

    @Override
    public final void onRender(Actor actor) {
        Camera camera = CityManager.getCityState();
        ((CityBuilding)actor).render(camera);
    }
}
