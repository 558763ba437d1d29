/*
 * Dialog listener for a switch whose savegame is invalid: opening shows the RmsManager restart
 * dialog with true, and closing does nothing.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class SwitchRestartListener
implements StateListener {
    SwitchRestartListener(SavegameSwitchCallback savegameSwitchCallback) {
    }

    @Override
    public final void onClose() {
    }

    @Override
    public final void onOpen() {
        RmsManager.showRestartDialog(true);
    }
}
