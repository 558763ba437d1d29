/*
 * Continues after a device's anonymous account has been linked to the signed-in account. On
 * success it may start a promo rollback for the device and Facebook user, logs the link, then
 * loads either the cloud savegame or the local one, passing the stored callback on. On failure it
 * logs and forwards the status code unchanged.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.OnlineManager;
import com.solsatra.callback.ResultCallback;

final class AccountLinkCallback
implements ResultCallback {
    private ResultCallback callback;
    private String deviceId;
    /**
     * Chooses the load in onData: true loads the linked user's cloud savegame, false keeps local
     * progress.
     */
    private boolean switchAccount;

    AccountLinkCallback(String deviceId, boolean switchAccount, ResultCallback resultCallback) {
        this.deviceId = deviceId;
        this.switchAccount = switchAccount;
        this.callback = resultCallback;
    }

    @Override
    public final void onData(Object object) {
        // The rollback needs a Facebook user id, so it is skipped when Facebook isn't ready.
        if (OnlineManager.isFacebookReady()) {
            PromoManager2.startRollback(this.deviceId, OnlineManager.facebookWorker.getUserId());
        }
        Log2.reservedLog("DMKOnline: Anonymous account of device " + this.deviceId + " successfully linked to the current user account " + OnlineManager.federationWorker.getUserId());
        Log2.reservedLog("DMKOnline: Should we now load the cloud savegame of new user (False if Merge accounts so we keep local progress, True if  Switching): " + this.switchAccount);
        if (this.switchAccount) {
            DmkOnline.loadCloudSavegame(this.callback);
            // Returning here makes the two loads mutually exclusive.
            return;
        }
        DmkOnline.loadSavegame(true, false, false, this.callback);
    }

    @Override
    public final void onStatus(int strippedAction) {
        Log2.reservedLog("DMKOnline: ERROR when linking " + this.deviceId + " to current account");
        this.callback.onStatus(strippedAction);
    }
}
