/*
 * Friends menu layer (id 138) whose buttons close it and open a help page, log out, or hand over
 * to ConfirmScreen3. onEnter hides the logout button and its label when UserAge.isWasOft is false.
 * When they stay visible, it shifts them left into button 4's slot. onKeyEvent sends action -1
 * down the same path as button 19.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.events.GameEvents;

import com.solsatra.android.GAND.social.DmkOnline;
public final class FriendsMenuElement extends GUILayer {
    public FriendsMenuElement(int id, short[][] buf) {
        super(id, buf);
    }

    public static FriendsMenuElement getInstance() {
        return (FriendsMenuElement) ScreenManager.getLayer(138);
    }

    /**
     * Action -1 runs command 19, action 3 is consumed with no effect, and any other action is
     * passed on by returning false.
     */
    public final boolean onKeyEvent(int action, int... keyData) {
        switch (action) {
            case -1:
                onCommand(19);
                return true;
            case 3:
                return true;
            default:
                return false;
        }
    }

    public final void onCommand(int layerId) {
        switch (layerId) {
            case 4:
                Analytics.trackEvent(35);
                activateLayer(false);
                GameEvents.isSupported();
                return;
            case 6:
                Analytics.trackEvent(35);
                activateLayer(false);
                // Buttons 6, 11, 13, 15 and 17 each close the menu and open help page 2, 3, 4, 1
                // and 0 respectively, marking the help screen activated.
                HelpScreen.getInstance().show(2);
                HelpScreen.getInstance().activated = true;
                return;
            // Logout leaves the menu open, and when the player is not logged in only the analytics
            // event is sent.
            case 9:
                Analytics.trackEvent(35);
                if (DmkOnline.isLoggedIn()) {
                    DmkOnline.logout();
                    return;
                }
                return;
            case 11:
                Analytics.trackEvent(35);
                activateLayer(false);
                HelpScreen.getInstance().show(3);
                HelpScreen.getInstance().activated = true;
                return;
            case 13:
                Analytics.trackEvent(35);
                activateLayer(false);
                HelpScreen.getInstance().show(4);
                HelpScreen.getInstance().activated = true;
                return;
            case 15:
                Analytics.trackEvent(35);
                activateLayer(false);
                HelpScreen.getInstance().show(1);
                HelpScreen.getInstance().activated = true;
                return;
            case 17:
                Analytics.trackEvent(35);
                activateLayer(false);
                HelpScreen.getInstance().show(0);
                HelpScreen.getInstance().activated = true;
                return;
            case 19:
                Analytics.trackEvent(28);
                activateLayer(false);
                ConfirmScreen3.getInstance().activateLayer(true);
                ConfirmScreen3.getInstance().activated = true;
                return;
            default:
                return;
        }
    }

    public final void onEnter() {
        setFlag2(true);
        // Label 10 and button 9 form the logout entry and stay visible only when isWasOft returns
        // true.
        if (!UserAge.isWasOft()) {
            getLabel(10).setVisible(false);
            getButton(9).setVisible(false);
        }
        GameEvents.isSupported();
        getChild(5).setVisible(false);
        getChild(4).setVisible(false);
        // move button 9 and its label into the slot of the hidden button 4
        if (getButton(9).isVisible() && !getButton(4).isVisible()) {
            // Only x changes, so the y positions from the layout data are kept.
            getButton(9).bounds.x = getButton(4).bounds.x;
            getLabel(10).bounds.x = getLabel(5).bounds.x;
        }
    }

    public final void onHide() {
    }
}
