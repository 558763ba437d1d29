/*
 * Text for the dialog that SecondPromptListener opens: title string 185 plus the message and
 * button strings shared by all three dialogs. These match the showDialog arguments there, so both
 * must change together.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

import com.solsatra.android.GAND.balance.StringTable;
final class SecondPromptPanel extends SavegameConflictSolver
{
    SecondPromptPanel(SecondPromptListener firstPrompt)
    {
        
    }
    
    @Override
    public String getDialogTitle()
    {
        return StringTable.getString(185);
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
