/*
 * Result callback for one unlink in a batch: success removes the credential from the worker's set,
 * and both outcomes decrement the shared retryCount, calling finishUnlink(0) once it drops below
 * zero.
 */
package com.solsatra.federation;

import com.solsatra.gllib.GLLib;
import com.solsatra.callback.ResultCallback;

public final class UnlinkAnonymousCallback implements ResultCallback {
    private FederationWorker manager;
    private String credential;

    public UnlinkAnonymousCallback(FederationWorker manager, String credential) {
        this.manager = manager;
        this.credential = credential;
    }

    @Override
    public final void onStatus(int error) {
        GLLib.log(new StringBuilder("FederationWorker: unlinkAllMyAnonymousCredentials : ERROR: Couldn't unlink ")
                .append(this.credential).append(". ERROR = ").append(error).toString());
        // Failures count the same as successes, so the batch still ends if some unlinks fail; with
        // retryCount starting at 2, the third reply of either kind brings it to -1 and finishes.
        manager.retryCount--;
        if (manager.retryCount < 0) {
            this.manager.finishUnlink(0);
        }
    }

    @Override
    public final void onData(Object data) {
        manager.removeCredentials(this.credential);
        GLLib.log(new StringBuilder("FederationWorker: unlinkAllMyAnonymousCredentials : Unlink of ").append(this.credential).append(" SUCCESSFUL").toString());
        manager.retryCount--;
        if (manager.retryCount < 0) {
            this.manager.finishUnlink(0);
        }
    }
}
