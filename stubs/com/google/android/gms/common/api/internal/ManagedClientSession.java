// Stand-in for Google Play services (ManagedClientSession): the session of a client connecting in the API manager
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.connection.NamedApiKey;
import com.google.android.gms.common.api.connection.GoogleApiManager;

import java.util.Collections;

public final class ManagedClientSession {
    /** authorized */
    public boolean authorized;
    /** the client */
    public final com.google.android.gms.common.api.ApiClient apiClient;
    /** the manager */
    public final GoogleApiManager manager;
    /** the API key */
    public final NamedApiKey<?> apiKey;

    public ManagedClientSession(GoogleApiManager manager, com.google.android.gms.common.api.ApiClient client, NamedApiKey<?> key) {
        this.manager = manager;
        this.apiClient = client;
        this.apiKey = key;
    }

    /** hand the account over once authorized */
    public final void sendAuthorizationIfReady() {
        if (authorized) apiClient.getRemoteService(null, Collections.<com.google.android.gms.common.api.Scope>emptySet());
    }
}
