/*
 * Finishes an account switch once the savegame load succeeds. Valid downloaded data is restored.
 * Invalid or missing data wipes RMS, turns saving off and shows a restart dialog with a text and
 * listeners that depend on which case it is. The progress step is then set to 1. Failure handling
 * comes from CallbackWrapper.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.callback.CallbackWrapper;
import com.solsatra.callback.ResultCallback;

final class SavegameSwitchCallback
extends CallbackWrapper {
    private byte[][] savegames;

    SavegameSwitchCallback(SavegameLoadCallback parent, ResultCallback resultCallback, byte[][] arrby) {
        super(resultCallback);
        this.savegames = arrby;
    }

    @Override
    public final void onData(Object strippedAction) {
        Log2.reservedLog("DMKOnline: SWITCH OF PLAYER ACCOUNT COMPLETED. LET'S RESTART GAME");
        // A null array means a never-played user and uses text 8314 with the new-game listeners. A
        // non-null but invalid array uses text 8313 with the switch listeners.
        if (this.savegames != null) {
            if (RmsManager.isSavegameValid(this.savegames)) {
                RmsManager.restoreSavegame(this.savegames);
            } else {
                RmsManager.resetAllRms();
                RmsManager.saveAllowed = false;
                ScreenManager.showDialog(StringTable.getString(8313), new SwitchRestartListener(this), new SwitchEmptyLoader(this));
            }
        } else {
            Log2.reservedLog("DMKOnline: No Valid Savegames found for user. This user has never played before this game. We have to restart all game Data");
            RmsManager.resetAllRms();
            RmsManager.saveAllowed = false;
            ScreenManager.showDialog(StringTable.getString(8314), new NewGameRestartListener(this), new NewGameLoader(this));
        }
        // Runs on all three branches, after any dialog has been requested.
        DmkOnline.setProgressStep(1);
    }
}
