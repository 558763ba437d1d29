/*
 * Dialog listener and result callback for the cloud save of one inbox message. Confirming uploads
 * the message JSON as "tempCCSave" behind a loading layer, or saves it locally when federation is
 * missing or online is disabled. Dismissing removes the gift. A successful upload removes the gift
 * and resolves the cloud conflict with the returned data; a failed upload saves locally.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.screens.LoadingLayer;
import com.solsatra.android.GAND.screens.listener.StateListener;
import com.solsatra.callback.OnlineManager;
import com.solsatra.callback.ResultCallback;

class TempCloudSaveHandler
implements StateListener,
ResultCallback {
    final InboxMessage request;

    TempCloudSaveHandler(InboxMessage inboxMessage) {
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
        // The offline path never shows the loading layer, so there is nothing for it to close.
        if (OnlineManager.federationWorker == null || !OnlineManager.isOnlineEnabled()) {
            DmkOnline.saveLocally(this.request);
            return;
        }
        LoadingLayer.show(StringTable.getString(8268));
        OnlineManager.federationWorker.saveCloudData(this.request.json.toString(), "tempCCSave", this);
    }

    @Override
    public final void onClose() {
        DmkOnline.removeGift(this.request);
    }
}
