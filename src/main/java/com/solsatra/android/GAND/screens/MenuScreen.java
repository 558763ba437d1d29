/*
 * Menu layer whose only behavior is logging. Command 11 logs analytics event 35, command 3 logs
 * event 30, other commands do nothing, and entering sets flag 2.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;

public final class MenuScreen extends GUILayer
{
    MenuScreen(final int layerId, final short[][] layout) {
        super(layerId, layout);
    }
    
    @Override
    public final void onCommand(final int command) {
        if (command != -1) {
            switch (command) {
                case 11: {
                    Analytics.logEvent(35);
                    return;
                }
                case 3: {
                    Analytics.logEvent(30);
                    return;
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
    }
    
    @Override
    public final void onShow() {
    }
}
