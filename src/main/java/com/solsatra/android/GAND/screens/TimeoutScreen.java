/*
 * Shows layer 128 for a fixed time and then hides itself. onEnter resets the layer, loads the
 * countdown with 1500, syncs online state, stops the current city from moving and caches sprite 1.
 * Each onShow call then subtracts the frame time and hides the layer at zero. While the layer is
 * up, the back key is swallowed and pointer input is claimed only inside the cached sprite.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.gllib.GLLib;

import com.solsatra.android.GAND.social.DmkOnline;
public final class TimeoutScreen extends GUILayer {

    private static int duration = 1500;
    private AnimatedSprite area;
    int timeLeft;

    public TimeoutScreen() {
        super(128);
    }

    public TimeoutScreen(int id, short[][] components) {
        super(id, components);
    }

    public static TimeoutScreen create() {
        return (TimeoutScreen) ScreenManager.getLayer(128);
    }

    @Override
    public final boolean onKeyEvent(int type, int... params) {
        switch (type) {
            case -1:    // KeyPressed[BACK]
                // Back is consumed with no action, so the layer cannot be dismissed early this
                // way.
                return true;
        }
        return false;
    }

    @Override
    public final void onCommand(int action) {
    }

    @Override
    public final void onCommandExtra(int action) {
    }

    @Override
    public final void onEnter() {
        reset();
        setFlag2(true);
        timeLeft = duration;
        Log2.log("Init CantGoBack event");
        Analytics.trackEvent(33);
        DmkOnline.sync();
        com.solsatra.android.GAND.city.CityManager city = CityManager.getCurrentCity();
        if (city != null) {
            // Skipped when there is no current city.
            city.canMove = false;
        }
        area = getSprite(1);
    }

    @Override
    public final void onExit() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        // With a frame time of 16, the 1500 runs out on the 94th call, and the value is clamped to
        // 0 before the layer is hidden.
        timeLeft -= GLLib.getFrameTime();
        if (timeLeft <= 0) {
            timeLeft = 0;
            ScreenManager.hideLayer(this);
        }
    }

    @Override
    public final void onResume() {
    }

    // the layer only takes touches that fall inside its area sprite
    @Override
    public final boolean handlePointer(float GLLib_xTouch, float GLLib_yTouch) {
        // Ignores its arguments and reads the touch from InputState instead; area is null until
        // onEnter has run.
        return Log2.isInRect(InputState.getTouchX(), InputState.getTouchY(), area.getPosX(), area.getPosY(), area.getPosX() + area.getWidth(), area.getPosY() + area.getHeight());
    }
}
