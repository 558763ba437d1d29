/*
 * Success step after a credential is linked: it logs, adds the credential to the worker's set,
 * registers it with PushNotifier only while the worker is connected, and then forwards the
 * response data to the caller.
 */
package com.solsatra.federation;

import com.solsatra.android.GAND.GloftDMKP.PushNotification.PushNotifier;
import com.solsatra.gllib.GLLib;
import com.solsatra.callback.CallbackWrapper;
import com.solsatra.callback.ResultCallback;

final class CredentialLinkedTask extends CallbackWrapper {
    private FederationWorker manager;
    private String credential;
    private ResultCallback callback;

    CredentialLinkedTask(FederationWorker worker, ResultCallback wrapperCallback, String credential, ResultCallback callback) {
        super(wrapperCallback);
        manager = worker;
        this.credential = credential;
        this.callback = callback;
    }

    @Override
    public final void onData(Object data) {
        GLLib.log(new StringBuilder("FederationWorker: Success linking account credentials: ").append(credential).toString());
        manager.addCredentials(credential);
        // When the worker is not connected, only the local credential set is updated here and
        // nothing is sent to push notifications.
        if (manager.connected) {
            GLLib.log(new StringBuilder("FederationWorker: Recording credentials to PushNotifications: ").append(credential).toString());
            PushNotifier.addUserId(credential);
        }
        callback.onData(data);
    }
}
