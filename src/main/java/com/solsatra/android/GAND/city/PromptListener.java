/*
 * Listener for FogRubState's road dialog: opening it logs analytics event 31, and closing it does
 * nothing.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

public class PromptListener implements StateListener
{

    PromptListener(FogRubState flag)
    {
    }

    @Override
    public final void onClose()
    {
    }

    @Override
    public final void onOpen()
    {
        Analytics.logEvent(31);
    }
}
