/*
 * Receives the latest cloud savegame and starts a savegame load wrapped in SavegameSwitchCallback,
 * which gets the downloaded data to apply. On failure it closes the loading layer and reports 4001
 * to the caller, whatever status arrived.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.screens.LoadingLayer;
import com.solsatra.callback.ResultCallback;

final class SavegameLoadCallback
implements ResultCallback {
    private ResultCallback callback;

    SavegameLoadCallback(ResultCallback resultCallback) {
        this.callback = resultCallback;
    }

    @Override
    public final void onData(Object object) {
        // The data may be null, and SavegameSwitchCallback treats null as a user with no savegame.
        byte[][] arrby = (byte[][])object;
        DmkOnline.loadSavegame(false, true, false, (ResultCallback)new SavegameSwitchCallback(this, this.callback, arrby));
    }

    @Override
    public final void onStatus(int strippedAction) {
        LoadingLayer.close();
        Log2.reservedLog("DMKOnline: ERROR when loading latest Savegame from GLCloud");
        this.callback.onStatus(4001);
    }
}
