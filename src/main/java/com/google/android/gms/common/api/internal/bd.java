package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;

import java.util.Collections;

final class bd implements Runnable {

    bd(ManagedClientSession clientSession, ConnectionResult result) {
        biX = clientSession;
        this.biV = result;
    }

    /**
     * On success, marks the session and either continues through sendAuthorizationIfReady or calls a with no account and
     * no scopes; on failure, the result goes to the ManagedApiClient registered under key apiKey.
     */
    @Override
    public final void run() {
        if (biV.Uc()) {
            biX.authorized = true;
            if (biX.apiClient.Uo()) {
                biX.sendAuthorizationIfReady();
            } else {
                // An empty scope set is passed here, never null.
                biX.apiClient.a(null, Collections.emptySet());
            }
            return;
        } 
            ((ManagedApiClient) biX.manager.bhj.get(biX.apiKey)).onConnectionFailed(biV);
    }

    private final ManagedClientSession biX;

    private final ConnectionResult biV;
}
