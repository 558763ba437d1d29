/*
 * Last step of the three-dialog chain started from OptionsMenu. Opening it logs out of DmkOnline,
 * clears RmsManager.miscFlagA and calls RmsManager.restoreSavegameOptions; closing it only logs an
 * event.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.screens.listener.StateListener;

import com.solsatra.android.GAND.social.DmkOnline;
final class FinalPromptListener implements StateListener
{

    FinalPromptListener(ThirdPromptListener thirdPrompt)
    {
        
    }

    @Override
    public void onOpen()
    {
        DmkOnline.logout();
        Analytics.logEvent(31);
        RmsManager.miscFlagA = false;
        RmsManager.restoreSavegameOptions(null, true, true, true);
    }

    @Override
    public void onClose()
    {
        Analytics.logEvent(29);
    }
}
