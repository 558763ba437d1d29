/*
 * Listener for the offline notice shown by OptionsMenu. Opening it logs event 31, closing it does
 * nothing, and the menu argument is not kept.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class OptionsPromptListener implements StateListener
{

    OptionsPromptListener(OptionsMenu optionsMenu)
    {
    }

    @Override
    public void onOpen()
    {
        Analytics.logEvent(31);
    }

    @Override
    public void onClose()
    {
        
    }
}
