/*
 * Credits layer that closes itself on the back key. onKeyEvent maps key code -1 to command 5, and
 * onCommand then logs analytics event 30 and deactivates the layer. Entering sets flag 2 and logs
 * event 34.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;

public final class CreditsScreen extends GUILayer
{
    CreditsScreen(final int layerId, final short[][] layout) {
        super(layerId, layout);
    }
    
    public static CreditsScreen getInstance() {
        return (CreditsScreen)ScreenManager.getLayer(108);
    }
    
    @Override
    public final boolean onKeyEvent(final int keyCode, final int... args) {
        final boolean consumed = true;
        boolean handled;
        // Only key code -1 is consumed; every other key returns false so it can be handled
        // elsewhere.
        if (keyCode == -1) {
            this.onCommand(5);
            handled = consumed;
        }
        else {
            handled = false;
        }
        return handled;
    }
    
    @Override
    public final void onCommand(final int command) {
        if (command != -1) {
            switch (command) {
                default: {
                    break;
                }
                case 5: {
                    Analytics.logEvent(30);
                    this.activateLayer(false);
                }
            }
        }
    }
    
    @Override
    public final void onHide() {
    }
    
    @Override
    public final void onEnter() {
        this.setFlag2(true);
        Analytics.logEvent(34);
    }
    
    @Override
    public final void onShow() {
    }
}
