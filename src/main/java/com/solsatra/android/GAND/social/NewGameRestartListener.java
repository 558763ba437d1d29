/*
 * Dialog listener for the new-game case of an account switch: opening shows the RmsManager restart
 * dialog with true, and closing does nothing.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class NewGameRestartListener
implements StateListener {
    NewGameRestartListener(SavegameSwitchCallback savegameSwitchCallback) {
    }

    @Override
    public final void onClose() {
    }

    @Override
    public final void onOpen() {
        RmsManager.showRestartDialog(true);
    }
}
