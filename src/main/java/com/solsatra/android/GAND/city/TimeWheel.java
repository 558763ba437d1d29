/*
 * Shows a timer wheel sprite for one building while active is set. bindTarget stores the building,
 * clears three flags on its map and places the wheel at the camera-converted touch point.
 * updateState advances the sprite and cancels on a two-pointer gesture, and drawState draws the
 * wheel offset from the camera origin.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.gllib.GLLib;

/**
 * Actor that plays a timer wheel sprite at the touch position for a bound building.
 */
public final class TimeWheel extends Actor {
    private CityManager city;
    public boolean active;
    public CityBuilding target = null;
    public static boolean isCancelled = false;

    public TimeWheel(CityManager cityManager) {
        super.setSpriteAt(2, 8);
        ensureSprite();
        city = cityManager;
        active = false;
        sprite.setScale(75.0F);
    }

    private void resetTimer() {
        Log2.log("TimeWheel.ResetTimer");
        sprite.setTime(0);
    }

    @Override
    public final void updateState() {
        if (active) {
            // Two pointers pressed together, or both held down, count as a cancel: the shared
            // static isCancelled flag is raised and the target is dropped.
            if ((GLLib.isPointerPressed(0) && GLLib.isPointerPressed(1))
                    || (GLLib.isPointerDown(0) && GLLib.isPointerDown(1))) {
                isCancelled = true;
                deactivate();
            }
            sprite.update(FrameTimer.getDelta());
        }
    }

    @Override
    public final void drawState() {
        if (active) {
            Camera cam = city.camera;
            sprite.setPosition(
                    cam.scaleByZoom(getX() - cam.worldToScreenX(0)),
                    cam.scaleByZoom(getY() - cam.worldToScreenY(0)));

            // Drawing reapplies scale 70, so the 75 set in the constructor lasts only until the
            // first draw.
            sprite.setScale(70.0F);
            sprite.draw();
        }
    }

    public final void bindTarget(CityBuilding building) {
        target = building;
        target.map.hasSelection = false;
        target.map.exitRequested = false;
        target.map.isBonus = false;
        position.x = city.camera.worldToScreenX(InputState.getTouchX());
        position.y = city.camera.worldToScreenY(InputState.getTouchY());
    }

    public final void deactivate() {
        active = false;
        target = null;
        // Rewinding sprite time makes the next activation start the wheel from zero.
        resetTimer();
    }

    public final void reset() { deactivate(); }
    public final void update() { updateState(); }
}
