// Stand-in for Google Play services (ResultCallback): told the outcome of connecting an API
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.ConnectionResult;

public interface ResultCallback {
    void onResult(ApiKey<?> key, ConnectionResult result, String endpointName);
}
