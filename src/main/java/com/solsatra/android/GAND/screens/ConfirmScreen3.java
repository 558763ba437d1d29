/*
 * Modal layer, fetched from ScreenManager as layer 137, that turns key input into commands. Each
 * of its three commands logs an analytics event, hides this layer and activates another screen:
 * the friends menu, the options menu or the help screen.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;

public final class ConfirmScreen3
        extends GUILayer
{
    public ConfirmScreen3(int paramInt, short[][] paramArrayOfShort)
    {
        super(paramInt, paramArrayOfShort);
    }

    public static ConfirmScreen3 getInstance()
    {
        return (ConfirmScreen3)ScreenManager.getLayer(137);
    }

    @Override
    public final boolean onKeyEvent(int paramInt, int... paramArrayOfInt)
    {
        boolean bool = true;
        // Key -1 is routed to command 4, so it acts like the options button and is consumed. Key 3
        // is consumed with no action. Any other key returns false, so the caller may handle it.
        if (paramInt == -1) {
            onCommand(4);
        } else {
            if (paramInt == 3) {
                return bool;
            }
            bool = false;
        }
        return bool;
    }

    @Override
    public final void onCommand(int paramInt)
    {
        // Commands other than 7, 4 and 5 are ignored and log nothing. Command 4 hides this layer
        // before showing the options; commands 7 and 5 activate their target screen first.
        switch (paramInt)
        {
            case 7:
                Analytics.logEvent(35);
                FriendsMenuElement.getInstance().activateLayer(true);
                FriendsMenuElement.getInstance().activated = true;
                activateLayer(false);
                break;
            case 4:
                Analytics.logEvent(28);
                activateLayer(false);
                OptionsMenu.getInstance().setOptionsVisible(true);
                OptionsMenu.getInstance().activated = true;
                break;
            case 5:
                Analytics.logEvent(35);
                HelpScreen.getInstance().show(8);
                HelpScreen.getInstance().activated = true;
                activateLayer(false);
                break;
        }
    }

    @Override
    public final void onEnter()
    {
        setFlag2(true);
    }

    @Override
    public final void onHide() {}
}
