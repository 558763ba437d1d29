/*
 * Menu layer fetched as layer 76 from ScreenManager. showExitDialog activates it and hides the
 * action bar. Command 5 closes it again and refreshes the actions, and command 6 asks the platform
 * to minimize the application.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.gllib.GLLib;

import com.solsatra.android.GAND.balance.StringTable;
public final class MainMenuScreen extends GUILayer
{

    MainMenuScreen(int i, short layout[][])
    {
        super(i, layout);
    }

    public static MainMenuScreen getInstance()
    {
        return (MainMenuScreen)ScreenManager.getLayer(76);
    }

    /**
     * Key -1 is the only key handled. It closes this menu through command 5, deactivates both
     * code-entry screens and the PIN screen, and passes the same key on to the store and building
     * screens. The method returns true only in that case.
     */
    @Override
    public final boolean onKeyEvent(int i, int... params)
    {
        boolean flag = false;
        if(i == -1)
        {
            onCommand(5);
            InputCodeScreen.getInstance().activateLayer(false);
            InputCodeScreenBase.createScreen().activateLayer(false);
            PinEntryScreen.getInstance().activateLayer(false);
            ShopState.getInstance().onCommand(4);
            StorePanel.getInstance().onCommand(5);
            StorePanel.getInstance().onKeyEvent(-1, params);
            BuildingScreen.getInstance().onKeyEvent(-1, params);
            flag = true;
        }
        return flag;
    }

    @Override
    public final void onCommand(int i)
    {
        if(i == -1)
            return;
        switch(i)
        {
        case 5:
            Analytics.track(30);
            activateLayer(false);
            ActionBarScreen.getInstance().refreshActions();
            InputCodeScreenBase.createScreen().setFlag16(false);
            break;

        case 6:
            Analytics.track(35);
            GLLib.platformRequest("MIDlet://minimize");
            break;
        }
    }

    /**
     * Each time the layer is entered, it is flagged, the entry is logged, and text box 4 is filled
     * with formatted string 16432.
     */
    @Override
    public final void onEnter()
    {
        setFlag2(true);
        Analytics.track(34);
        getTextBox(4).setContent(StringTable.format(StringTable.getString(16432)));
    }

    @Override
    public final void onHide()
    {
    }

    public final void showExitDialog()
    {
        activateLayer(true);
        ActionBarScreen.getInstance().hide();
    }
}
