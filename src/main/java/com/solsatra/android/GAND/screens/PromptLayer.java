/*
 * Simple prompt, registered as layer 37, with one command. Command 5, also sent by the back key
 * (-1), logs event 30 and deactivates the layer. Entering sets flag2 and logs event 34, and
 * refreshContent resets the layer and repeats that entry step.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;

public final class PromptLayer extends GUILayer {
    public static PromptLayer getInstance() {
        return (PromptLayer) ScreenManager.getLayer(37);
    }

    PromptLayer(int id, short[][] entries) {
        super(id, entries);
    }

    @Override
    public final boolean onKeyEvent(int keyCode, int... args) {
        if (keyCode == -1) {
            onCommand(5);
            return true;
        }
        return false;
    }

    @Override
    public final void onCommand(int id) {
        if (id == -1) return;
        switch (id) {
        case 5:
            Analytics.logEvent(30);
            activateLayer(false);
            break;
        }
    }

    @Override
    public final void onEnter() {
        setFlag2(true);
        Analytics.logEvent(34);
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void refreshContent() {
        reset();
        onEnter();
    }
}
