/*
 * Runs a debug tab bar with five tabs, one of which is shown at a time. Each tab index from 0 to 4
 * maps to toggle component index + 1 and to layer id index + 67. Commands 1 to 5 hide the current
 * tab's screen, switch the index and show the new tab. Command 0 closes the bar and shows layer
 * 153.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.engine.Log2;

public final class DebugTabScreen extends GUILayer {
    /**
     * Index of the open tab, from 0 to 4. It starts at 4, so the first onEnter opens the fifth tab
     * (layer 71).
     */
    private int selectedTab = 4;

    /**
     * Deactivates the screen of the tab held in selectedTab, so it must run before selectedTab is
     * changed. Values outside 0 to 4 do nothing.
     */
    private void deselectCurrentTab() {
        switch (this.selectedTab) {
            case 0:
                CheatResourcesScreen.getInstance().activateLayer(false);
                return;
            case 1:
                FlowDebugScreen.getInstance().activateLayer(false);
                return;
            case 2:
                SceneDebugPage.getInstance().activateLayer(false);
                return;
            case 3:
                SaveGameScreen.getInstance().activateLayer(false);
                return;
            case 4:
                FacebookDebugPage.getInstance().activateLayer(false);
                return;
            default:
                return;
        }
    }

    /**
     * Clears all five toggles first, so exactly one stays toggled after a valid index. Then it
     * toggles component selectedTab + 1 and shows layer selectedTab + 67. For example, tab 2
     * toggles component 3 and shows layer 69.
     */
    private void showSelectedTab() {
        getComponent(1).setToggled(false);
        getComponent(2).setToggled(false);
        getComponent(3).setToggled(false);
        getComponent(4).setToggled(false);
        getComponent(5).setToggled(false);
        switch (this.selectedTab) {
            case 0:
                getComponent(1).setToggled(true);
                ScreenManager.showLayer(67);
                return;
            case 1:
                getComponent(2).setToggled(true);
                ScreenManager.showLayer(68);
                return;
            case 2:
                getComponent(3).setToggled(true);
                ScreenManager.showLayer(69);
                return;
            case 3:
                getComponent(4).setToggled(true);
                ScreenManager.showLayer(70);
                return;
            case 4:
                getComponent(5).setToggled(true);
                ScreenManager.showLayer(71);
                return;
            default:
                return;
        }
    }

    DebugTabScreen(int i, short[][] sArr) {
        super(i, sArr);
    }

    /**
     * Labels the five tab buttons and reopens whichever tab was last selected.
     */
    @Override
    public final void onEnter() {
        getComponent(1).setText("RESOURCES");
        getComponent(2).setText("FLOW");
        getComponent(3).setText("DISPLAY");
        getComponent(4).setText("SAVE / LOAD");
        getComponent(5).setText("DEBUG");
        showSelectedTab();
    }

    /**
     * Commands 1 to 5 select tab i - 1. For example, command 3 tracks analytics event 35,
     * deactivates the old tab's screen, sets selectedTab to 2 and shows layer 69.
     */
    @Override
    public final void onCommand(int i) {
        Log2.log("GUIFacebookLogin - Input! : " + i);
        switch (i) {
            case 0:
                Analytics.track(35);
                deselectCurrentTab();
                // Closing hides the open tab and this bar, and hides the layout grid, before
                // showing layer 153. selectedTab is left unchanged, so reopening returns to the
                // same tab.
                activateLayer(false);
                LayoutGrid.setVisible(false);
                ScreenManager.showLayer(153);
                return;
            case 1:
                Analytics.track(35);
                deselectCurrentTab();
                this.selectedTab = 0;
                showSelectedTab();
                return;
            case 2:
                Analytics.track(35);
                deselectCurrentTab();
                this.selectedTab = 1;
                showSelectedTab();
                return;
            case 3:
                Analytics.track(35);
                deselectCurrentTab();
                this.selectedTab = 2;
                showSelectedTab();
                return;
            case 4:
                Analytics.track(35);
                deselectCurrentTab();
                this.selectedTab = 3;
                showSelectedTab();
                return;
            case 5:
                Analytics.track(35);
                deselectCurrentTab();
                this.selectedTab = 4;
                showSelectedTab();
                return;
            default:
                return;
        }
    }
}
