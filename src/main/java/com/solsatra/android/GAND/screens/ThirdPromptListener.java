/*
 * Listener of the second confirmation dialog, titled 185. Its onOpen logs events 31 and 34, then
 * shows the third dialog, titled 186, with FinalPromptListener and ThirdPromptPanel. Its onClose
 * logs event 29, and the chain stops there.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

import com.solsatra.android.GAND.balance.StringTable;
final class ThirdPromptListener implements StateListener
{
    ThirdPromptListener(SecondPromptListener secondPrompt)
    {
    }

    @Override
    public void onOpen()
    {
        Analytics.logEvent(31);
        Analytics.logEvent(34);
        ScreenManager.showDialog(StringTable.getString(186), 
                StringTable.getString(32854), 
                StringTable.getString(32863), 
                StringTable.getString(32804),
                true,
                new FinalPromptListener(this),
                new ThirdPromptPanel(this));
    }

    @Override
    public void onClose()
    {
        Analytics.logEvent(29);
    }
}
