/*
 * Same flow as the cloud save handler for one inbox message, plus analytics: confirming records
 * action 31, dismissing records action 29 and removes the gift. Confirming uploads the message
 * JSON as "tempCCSave", or saves locally when offline. A successful upload removes the gift and
 * resolves the cloud conflict; a failed upload saves locally.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.screens.LoadingLayer;
import com.solsatra.android.GAND.screens.listener.StateListener;
import com.solsatra.callback.OnlineManager;
import com.solsatra.callback.ResultCallback;

class TrackedCloudSaveHandler
implements StateListener,
ResultCallback {
    final InboxMessage request;

    TrackedCloudSaveHandler(InboxMessage inboxMessage) {
        this.request = inboxMessage;
    }

    @Override
    public void onData(Object object) {
        LoadingLayer.close();
        DmkOnline.removeGift(this.request);
        SavegameConflictSolver.resolveCloudConflict((byte[][])object, null);
    }

    @Override
    public void onStatus(int n) {
        LoadingLayer.close();
        DmkOnline.saveLocally(this.request);
    }

    @Override
    public final void onOpen() {
        // Tracked before the online check, so the action is recorded on both the offline and
        // upload paths.
        Analytics.trackAction(31);
        if (OnlineManager.federationWorker == null || !OnlineManager.isOnlineEnabled()) {
            DmkOnline.saveLocally(this.request);
            return;
        }
        LoadingLayer.show(StringTable.getString(8268));
        OnlineManager.federationWorker.saveCloudData(this.request.json.toString(), "tempCCSave", this);
    }

    @Override
    public final void onClose() {
        Analytics.trackAction(29);
        DmkOnline.removeGift(this.request);
    }
}
