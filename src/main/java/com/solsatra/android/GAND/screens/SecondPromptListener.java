/*
 * Listener of the first confirmation dialog opened by OptionsMenu command 8. Its onOpen logs
 * events 31 and 34 and shows the next dialog, titled by string 185, with ThirdPromptListener as
 * that dialog's listener. Its onClose logs event 29 and opens nothing further.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

import com.solsatra.android.GAND.balance.StringTable;
final class SecondPromptListener implements StateListener
{

    SecondPromptListener(OptionsMenu optionsMenu)
    {
    }

    @Override
    public void onOpen()
    {
        Analytics.logEvent(31);
        Analytics.logEvent(34);
        ScreenManager.showDialog(StringTable.getString(185), 
                StringTable.getString(32854), 
                StringTable.getString(32863), 
                StringTable.getString(32804),
                true, new ThirdPromptListener(this), new SecondPromptPanel(this));
    }

    @Override
    public void onClose()
    {
        Analytics.logEvent(29);
    }
}
