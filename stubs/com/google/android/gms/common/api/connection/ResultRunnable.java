// Stand-in for Google Play services (ResultRunnable): reports a connection attempt on the manager thread
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;

import java.util.Collections;

final class ResultRunnable implements Runnable {
    private final ClientSession session;
    private final ConnectionResult result;

    ResultRunnable(ClientSession session, ConnectionResult result) {
        this.session = session;
        this.result = result;
    }

    /** On success the session is authorized (and the account handed over); else the client fails. */
    public final void run() {
        if (result.isSuccess()) {
            session.authorized = true;
            if (session.client.requiresSignIn()) session.sendAuthorizationIfReady();
            else session.client.authorize(null, Collections.<Scope>emptySet());
        } else {
            ((ApiClientImpl<?>) session.manager.clients.get(session.apiKey)).onConnectionFailed(result);
        }
    }
}
