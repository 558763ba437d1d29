/*
 * Plays a CityBuilding's exit animation as it goes into storage, then removes it from the map.
 * Entering frees the building from ScreenManager2 and copies its time fields. It then starts
 * tweens that change the highlight colour, run shakeEffect down from 100 and move the position to
 * the building's centre, spawns a map object and pans the camera. Each update applies the tweened
 * value as the sprite scale until it drops to zero or below, and then removes the building. While
 * active, the building keeps ownership of ScreenManager2.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.engine.Alpha;
import com.solsatra.android.GAND.engine.AnimationTrack;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.engine.Tween;
import com.solsatra.android.GAND.engine.Tweener;
import com.solsatra.android.GAND.screens.ScreenManager2;

public final class BuildingStateStoring extends BaseState
{
    private static BuildingStateStoring instance;
    
    static {
        Log2.scale(150);
    }
    
    /**
     * Creates the shared instance on first call and returns it on later calls.
     */
    public static BuildingStateStoring getInstance() {
        if (BuildingStateStoring.instance == null) {
            BuildingStateStoring.instance = new BuildingStateStoring();
        }
        return BuildingStateStoring.instance;
    }
    
    @Override
    public final void onActiveChanged(final Actor actor, final boolean active) {
        // Going inactive releases the ScreenManager2 state only if this building owns it. Going
        // active claims ownership only when the manager is not already active.
        final CityBuilding owner = (CityBuilding)actor;
        if (!active) {
            if (ScreenManager2.getInstance().isOwner(owner)) {
                ScreenManager2.getInstance().clearState();
            }
            return;
        }
        if (!ScreenManager2.getInstance().active) {
            ScreenManager2.getInstance().setOwner(owner);
        }
    }
    
    @Override
    public final void onEnter(final Actor actor) {
        Log2.log("BUILDING STATE: ", "storing");
        final CityBuilding cityBuilding = (CityBuilding)actor;
        // Stops the screen manager from keeping this building as its owner while the building
        // leaves.
        if (ScreenManager2.getInstance().isOwner(cityBuilding)) {
            ScreenManager2.getInstance().clearState();
        }
        // Keeps the current time as endTime and clears any pending timing.
        cityBuilding.endTime = cityBuilding.startTime;
        cityBuilding.pendingTime = TimeUtil.encode(0L);
        cityBuilding.isPending = false;
        cityBuilding.highlightColor.color = 33554431;
        final AnimationTrack animationTrack = new AnimationTrack(0);
        final Alpha alpha = new Alpha(0);
        final Position target = new Position(cityBuilding.getCenterX(), cityBuilding.getCenterY(), cityBuilding.position.z);
        animationTrack.color = -1;
        // The highlight colour tweens toward the track colour over 500 ms, and the two tweens
        // below are attached to the same tween.
        final Tween tween = Tweener.tweenColor(cityBuilding.highlightColor, animationTrack, 0, 500.0f, 0.0f);
        // Starts at 100 so the tween toward the zero-valued Alpha runs from full size down to
        // nothing over 1000 ms.
        cityBuilding.shakeEffect.value = 100;
        tween.add(Tweener.tween(cityBuilding.shakeEffect, alpha, 0, 1000.0f, 0.0f));
        tween.add(Tweener.tween(cityBuilding.position, target, 0, 1000.0f, 0.0f));
        MapObject.create(21, 1, cityBuilding.map, cityBuilding.getCenterX(), cityBuilding.getCenterY(), true);
        // Pans the camera to a point offset from the building's centre.
        cityBuilding.map.camera.moveToTarget(cityBuilding.getCenterX() - 128, cityBuilding.getCenterY() - 100, 200, -1, 0);
    }
    
    @Override
    public final void onExit(final Actor actor) {
        Log2.log("BUILDING STATE: ", "Exiting store");
    }
    
    @Override
    public final void onUpdate(final Actor actor) {
        final CityBuilding cityBuilding = (CityBuilding)actor;
        // Reads the tweened value that drives the sprite scale.
        final int scale = cityBuilding.shakeEffect.value;
        // Once the value reaches zero or below, the building is removed, the map is refreshed, and
        // nothing else runs this tick.
        if (scale <= 0) {
            cityBuilding.map.removeBuilding(cityBuilding);
            cityBuilding.map.refresh();
            return;
        }
        if (cityBuilding.sprite != null) {
            cityBuilding.sprite.setScale(scale);
            return;
        }
        // With no AnimationPlayer there is nothing to scale, so the update only logs.
        Log2.logError("ERROR - BuildingStateStoring.Update() - Please put an animation in this Decoration sprite!!");
    }
    
    @Override
    public final void onRender(final Actor actor) {
        final Camera cityState = CityManager.getCityState();
        final CityBuilding cityBuilding = (CityBuilding)actor;
        // The tint is set from the tweened highlight colour. Alpha blending is turned on only
        // around this draw, so the tint's top byte acts as alpha for it alone and later draws of
        // the building render unblended.
        actor.setColorTint(cityBuilding.highlightColor.color);
        cityBuilding.setAlphaBlend(true);
        cityBuilding.render(cityState);
        cityBuilding.setAlphaBlend(false);
    }
    
    @Override
    public final void onOverlay(final Actor actor) {
    }
}
