/*
 * Confirmation layer stored as layer 92 and fetched through getInstance. The back key (-1) is
 * turned into command 7, so it closes the layer exactly as that command does, by logging event 30
 * and deactivating. Other keys return false and other commands do nothing.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;

public final class ConfirmScreen extends GUILayer {
    ConfirmScreen(int id, short[][] layout) {
        super(id, layout);
    }
    
    public static ConfirmScreen getInstance() {
        return (ConfirmScreen)ScreenManager.getLayer(92);
    }

    @Override
    public final boolean onKeyEvent(final int key, final int... args) {
        switch (key) {
            case -1: {
                this.onCommand(7);
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    @Override
    public final void onCommand(final int commandId) {
        switch (commandId) {
            default:
            case -1:
                return;
            case 7:
                Analytics.logEvent(30);
                this.activateLayer(false);
        }
    }

    @Override
    public final void onEnter() {
        this.setFlag2(true);
    }

    @Override
    public final void onHide() {
    }
}
