// Stand-in for Google Play services (ConnectionState): a state of a client connection
package com.google.android.gms.common.api.internal;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public interface ConnectionState {
    /** starts a connection attempt */
    void connect();

    /** called once this state has become the current one */
    void begin();

    boolean disconnect();

    <A extends com.google.android.gms.common.api.BaseClient, T extends ApiMethodCall<? extends com.google.android.gms.common.api.ApiResult, A>> T execute(T call);

    void onConnectionFailed(ConnectionResult result, com.google.android.gms.common.api.Api<?> api, boolean signInAllowed);

    void onConnected(Bundle hint);

    void onConnectionSuspended(int cause);
}
