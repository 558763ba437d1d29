/*
 * Pairs a ManagedClientSession with a ConnectionResult and applies that result to the session when
 * run; both are fixed at construction.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;

import java.util.Collections;

final class SessionResultRunnable implements Runnable {

    SessionResultRunnable(ManagedClientSession clientSession, ConnectionResult result) {
        session = clientSession;
        this.result = result;
    }

    /**
     * On success, marks the session and either continues through sendAuthorizationIfReady or calls getRemoteService with no account and
     * no scopes; on failure, the result goes to the ManagedApiClient registered under key apiKey.
     */
    @Override
    public final void run() {
        if (result.isSuccess()) {
            // This is set before either branch, so the session already counts as authorized when
            // sendAuthorizationIfReady or getRemoteService runs.
            session.authorized = true;
            if (session.apiClient.requiresSignIn()) {
                session.sendAuthorizationIfReady();
            } else {
                // An empty scope set is passed here, never null.
                session.apiClient.getRemoteService(null, Collections.emptySet());
            }
            return;
        } 
            ((ManagedApiClient) session.manager.clients.get(session.apiKey)).onConnectionFailed(result);
    }

    private final ManagedClientSession session;

    private final ConnectionResult result;
}
