/*
 * Success step of a credential removal: it drops the credential from the worker's set before
 * forwarding the response data, so the set is already updated when the caller's callback runs.
 */
package com.solsatra.federation;

import com.solsatra.callback.CallbackWrapper;
import com.solsatra.callback.ResultCallback;

final class RemoveCredentialTask extends CallbackWrapper {
    private FederationWorker manager;
    private String credential;
    private ResultCallback callback;

    RemoveCredentialTask(FederationWorker worker, ResultCallback wrapperCallback, String credential, ResultCallback callback) {
        super(wrapperCallback);
        manager = worker;
        this.credential = credential;
        this.callback = callback;
    }

    @Override
    public final void onData(Object data) {
        manager.removeCredentials(credential);
        callback.onData(data);
    }
}
