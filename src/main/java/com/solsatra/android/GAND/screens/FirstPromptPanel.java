/*
 * Supplies the title, message and button labels of the first dialog in the OptionsMenu chain. The
 * string ids match those OptionsMenu passes to ScreenManager.showDialog in command 8, so both must
 * change together.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

import com.solsatra.android.GAND.balance.StringTable;
final class FirstPromptPanel extends SavegameConflictSolver
{
    FirstPromptPanel(OptionsMenu optionsMenu)
    {
        
    }
    
    @Override
    public String getDialogTitle()
    {
        return StringTable.getString(184);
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
