/*
 * StateListener handed to the confirmation dialog that LairDialog opens for command 24. It keeps
 * that dialog so onClose can reopen the lair panel for the same building through the LairDialog
 * singleton. onOpen logs and sends an action to the building of the current or pending city.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class LairSelectListener implements StateListener
{
    private LairDialog owner;

    LairSelectListener(LairDialog dialog)
    {
        owner = dialog;
    }

    @Override
    public final void onClose()
    {
        // Reopen the lair dialog for the same lair
        Analytics.logEvent(28);
        Log2.reservedLog("Selected ok");
        LairDialog.getInstance().setLair(owner.lair);
    }

    @Override
    public final void onOpen()
    {
        Analytics.logEvent(31);
        Log2.reservedLog("Selected lair");
        CityManager.getCityOrPending().getBuilding().sendAction(1000, -1, 2);
    }

}
