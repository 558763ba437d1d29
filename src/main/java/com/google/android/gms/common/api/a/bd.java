package com.google.android.gms.common.api.a;

import com.google.android.gms.common.ConnectionResult;

import java.util.Collections;

final class bd implements Runnable {

    bd(l clientSession, ConnectionResult result) {
        biX = clientSession;
        this.biV = result;
    }

    /**
     * On success, marks the session and either continues through UW or calls a with no account and
     * no scopes; on failure, the result goes to the j registered under key s.
     */
    @Override
    public final void run() {
        if (biV.Uc()) {
            biX.bhC = true;
            if (biX.bho.requiresSignIn()) {
                biX.UW();
            } else {
                // An empty scope set is passed here, never null.
                biX.bho.a(null, Collections.emptySet());
            }
            return;
        } 
            ((j) biX.bhy.clients.get(biX.s)).b(biV);
    }

    private final l biX;

    private final ConnectionResult biV;
}
