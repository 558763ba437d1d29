/*
 * Success step of an activation request: when data arrives it marks the worker activated, calls
 * the static initAccountTypes, records the credentials for push, and only then forwards the data
 * to the caller's callback.
 */
package com.solsatra.federation;

import com.solsatra.callback.CallbackWrapper;
import com.solsatra.callback.ResultCallback;

final class ActivateFederationTask extends CallbackWrapper {
    private FederationWorker manager;
    private ResultCallback callback;

    ActivateFederationTask(FederationWorker worker, ResultCallback wrapperCallback, ResultCallback callback) {
        super(wrapperCallback);
        manager = worker;
        this.callback = callback;
    }

    @Override
    public final void onData(Object data) {
        manager.setActivated(true);
        FederationWorker.initAccountTypes();
        manager.recordCredentialsToPush();
        callback.onData(data);
    }
}
