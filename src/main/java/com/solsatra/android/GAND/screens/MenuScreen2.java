/*
 * A GUI layer held by the screen manager in slot 62. On entry it logs analytics event 34, sets
 * label 3 from string 8299 and shows the visit-friend HUD. The back key (code -1) is routed to
 * command 4, which logs event 30 and deactivates the layer.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;

import com.solsatra.android.GAND.balance.StringTable;
public final class MenuScreen2 extends GUILayer {
    public MenuScreen2(int nActiveLayer, short[][] data) {
        super(nActiveLayer, data);
    }

    public static MenuScreen2 getInstance() {
        return (MenuScreen2) ScreenManager.getLayer(62);
    }

    @Override
    public final boolean onKeyEvent(int keyCode, int... flags) {
        if (keyCode != -1) {
            return false;
        }
        onCommand(4);
        return true;
    }

    @Override
    public final void onCommand(int commandId) {
        // Command -1 is ignored, and any command other than 4 also returns without effect.
        if (commandId != -1) {
            if (commandId != 4) {
                return;
            }
            Analytics.trackEvent(30);
            setActive(false);
        }
    }

    @Override
    public final void onEnter() {
        Analytics.trackEvent(34);
        setFlag2(true);
        getInstance().getLabel(3).setCaption(StringTable.getString(8299));
        VisitFriendHudLayer.getInstance();
        VisitFriendHudLayer.show();
    }

    @Override
    public final void refreshContent() {
        // Resetting and re-entering repeats the analytics event, caption and HUD steps in onEnter.
        reset();
        onEnter();
    }
}
