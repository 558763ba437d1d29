// Stand-in for Google Play services (PermissionUtil): a state of a connection of several clients
package com.google.android.gms.common.api.connection;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiDescriptor;
import com.google.android.gms.common.api.ApiResult;
import com.google.android.gms.common.api.BaseClient;

public interface PermissionUtil {
    void connect();

    void onStart();

    boolean tryConnect();

    <A extends BaseClient, T extends ApiCallWrapper<? extends ApiResult, A>> T execute(T call);

    void onApiConnectionFailed(ConnectionResult result, ApiDescriptor<?> api, boolean optional);

    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
}
