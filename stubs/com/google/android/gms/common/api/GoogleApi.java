// Stand-in for Google Play services (GoogleApi): an API instance with its key
package com.google.android.gms.common.api;

public abstract class GoogleApi<O> {
    /** the API key */
    public final com.google.android.gms.common.api.connection.NamedApiKey<O> apiKey;

    public GoogleApi(com.google.android.gms.common.api.connection.NamedApiKey<O> key) {
        this.apiKey = key;
    }

    /** builds the API's client for the manager's client of this API */
    public abstract com.google.android.gms.common.api.ApiClient buildClient(android.os.Looper looper, com.google.android.gms.common.api.internal.ManagedApiClient<O> owner);
}
