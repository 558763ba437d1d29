// Stand-in for Google Play services (ManagedClientSession): the session of a client connecting in the API manager
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.connection.bv;
import com.google.android.gms.common.api.connection.i;

import java.util.Collections;

public final class ManagedClientSession {
    /** authorized */
    public boolean authorized;
    /** the client */
    public final com.google.android.gms.common.api.j apiClient;
    /** the manager */
    public final i manager;
    /** the API key */
    public final bv<?> apiKey;

    public ManagedClientSession(i manager, com.google.android.gms.common.api.j client, bv<?> key) {
        this.manager = manager;
        this.apiClient = client;
        this.apiKey = key;
    }

    /** hand the account over once authorized */
    public final void sendAuthorizationIfReady() {
        if (authorized) apiClient.a(null, Collections.<com.google.android.gms.common.api.Scope>emptySet());
    }
}
