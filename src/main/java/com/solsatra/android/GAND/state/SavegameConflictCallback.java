/*
 * Receives the cloud-savegame request result from StateFacebookLogin.checkCloudSavegames. An error
 * and any data other than Integer 2 go on to switchToGameplay. Integer 2 is only logged, and the
 * state is left unchanged.
 */
package com.solsatra.android.GAND.state;

import com.solsatra.android.GAND.engine.Log2;

final class SavegameConflictCallback
    implements com.solsatra.callback.ResultCallback
{

    @Override
    public final void onStatus(int i)
    {
        Log2.print((new StringBuilder()).append("State_InitialFacebookLogin: ERROR WHEN REQUESTING SAVEGAME. ERROR CODE: ").append(i).toString());
        StateFacebookLogin.switchToGameplay();
    }

    @Override
    public final void onData(Object obj)
    {
        // null and non-Integer data are tested before the cast, so they take the gameplay path
        // instead of throwing. For example, Integer 1 or a String both switch; only Integer 2
        // stays.
        if(obj == null || !(obj instanceof Integer) || ((Integer)obj).intValue() != 2)
        {
            StateFacebookLogin.switchToGameplay();
            return;
        } else
        {
            Log2.print("State_InitialFacebookLogin: THERE WAS A CONFLICT AND USER CHOSE REMOTE GAME. GAME WILL RESTART NOW");
            return;
        }
    }

    private StateFacebookLogin owner;

    SavegameConflictCallback(StateFacebookLogin statefacebooklogin)
    {
        owner = statefacebooklogin;
    }
}
