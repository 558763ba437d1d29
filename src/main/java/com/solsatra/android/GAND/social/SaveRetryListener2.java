/*
 * Handles the cloud save fetched for one inbox message. On data it removes the gift, stores the
 * downloaded save and keeps the remote copy. On failure it registers itself as a button listener,
 * and a release of that button asks DmkOnline to retry the cloud save for the same message.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.gllib.RenderSurface;
import com.solsatra.gllib.ui.ButtonListener;
import com.solsatra.callback.ResultCallback;

class SaveRetryListener2
implements ResultCallback,
ButtonListener {
    final InboxMessage request;

    SaveRetryListener2(InboxMessage inboxMessage) {
        this.request = inboxMessage;
    }

    @Override
    public void onButtonReleased(com.solsatra.gllib.ui.Button button) {
        DmkOnline.retryCloudSave(this.request);
    }

    @Override
    public final void onData(Object object) {
        DmkOnline.removeGift(this.request);
        // The result must be a two-dimensional byte array, and it is stored statically for
        // keepRemoteSave to use.
        SavegameConflictSolver.downloadedCloudSave = (byte[][])object;
        SavegameConflictSolver.keepRemoteSave(true, false, true);
    }

    @Override
    public final void onStatus(int n) {
        RenderSurface.addButton(10000, 10000, false, this);
    }
}
