// Stand-in for Google Play services (ApiCallEnvelope): a call addressed to an API, as the manager's handler receives it
package com.google.android.gms.common.api.connection;

public final class ApiCallEnvelope {
    public final com.google.android.gms.common.api.internal.QueuedApiCall call;
    public final int signOutCount;
    public final com.google.android.gms.common.api.GoogleApi<?> api;

    public ApiCallEnvelope(com.google.android.gms.common.api.internal.QueuedApiCall call, int signOutCount, com.google.android.gms.common.api.GoogleApi<?> api) {
        this.call = call;
        this.signOutCount = signOutCount;
        this.api = api;
    }
}
