// Stand-in for Google Play services (o): an API instance with its key
package com.google.android.gms.common.api;

public abstract class o<O> {
    /** the API key */
    public final com.google.android.gms.common.api.connection.bv<O> bgh;

    public o(com.google.android.gms.common.api.connection.bv<O> key) {
        this.bgh = key;
    }

    /** builds the API's client for the manager's client of this API */
    public abstract com.google.android.gms.common.api.j a(android.os.Looper looper, com.google.android.gms.common.api.internal.ManagedApiClient<O> owner);
}
