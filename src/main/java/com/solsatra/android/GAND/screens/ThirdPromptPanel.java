/*
 * Text for the third and last confirmation dialog: title string 186 with the shared message and
 * button strings. These match the showDialog arguments in ThirdPromptListener, so the two must be
 * edited together.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

import com.solsatra.android.GAND.balance.StringTable;
final class ThirdPromptPanel extends SavegameConflictSolver
{
    ThirdPromptPanel(ThirdPromptListener thirdPrompt)
    {
        
    }
    
    @Override
    public String getDialogTitle()
    {
        return StringTable.getString(186);
    }

    @Override
    public String getDialogMessage()
    {
         return StringTable.getString(32854); 
    }

    @Override
    public String getPositiveLabel()
    {
         return StringTable.getString(32863); 
    }

    @Override
    public String getNegativeLabel()
    {
         return StringTable.getString(32804);
    }
}
