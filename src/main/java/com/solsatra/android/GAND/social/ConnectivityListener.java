/*
 * Reacts to network connectivity changes. It refreshes the friend list if it is visible and the
 * options menu's Facebook toggle. When connected, it starts a federation connection, or it retries
 * pending promo work if federation is already ready.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.screens.FriendListContainer;
import com.solsatra.android.GAND.screens.OptionsMenu;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.callback.FlagCallback;
import com.solsatra.callback.OnlineManager;

final class ConnectivityListener
implements FlagCallback {
    @Override
    public final void onFlag(boolean connected) {
        Log2.reservedLog("DMKOnline: Connectivity to Network has changed. Connected: " + connected);
        // Each screen is looked up and null-checked, because either may not exist yet.
        if (FriendListContainer.getInstance() != null && FriendListContainer.getInstance().isVisible()) {
            FriendListContainer.getInstance().updateInviteState();
            FriendListContainer.getInstance().onFacebookToggle();
        }
        if (OptionsMenu.getInstance() != null) {
            OptionsMenu.getInstance().setFacebookEnabled(connected);
        }
        if (connected) {
            if (!OnlineManager.isFederationReady()) {
                // While a dialog is playing the connect is skipped, and this listener makes no
                // later attempt of its own.
                if (!DialogManager.isPlaying()) {
                    DmkOnline.connectFederation(true);
                }
            } else {
                PromoManager2.retryIfPending();
            }
        }
    }
}
