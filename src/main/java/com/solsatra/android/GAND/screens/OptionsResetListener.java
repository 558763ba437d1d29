/*
 * Login state listener for OptionsMenu. Both onStart and onStop set the menu's needsRefresh, so
 * its next onPause reruns refreshButtons; onStop also logs event 101.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.engine.ResetListener;

final class OptionsResetListener implements ResetListener
{
    private OptionsMenu owner;
    
    OptionsResetListener(OptionsMenu owner)
    {
        this.owner = owner;
    }

    @Override
    public void onStart()
    {
        owner.needsRefresh = true;
    }

    @Override
    public void onStop()
    {
        Analytics.logEvent(101);
        owner.needsRefresh = true;
    }
    
}
