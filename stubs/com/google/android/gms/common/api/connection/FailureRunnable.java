// Stand-in for Google Play services (FailureRunnable): reports a failed connection on the manager thread
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.ConnectionResult;

final class FailureRunnable implements Runnable {
    private final ApiClientImpl<?> client;
    private final ConnectionResult result;

    FailureRunnable(ApiClientImpl<?> client, ConnectionResult result) {
        this.client = client;
        this.result = result;
    }

    public final void run() {
        client.onConnectionFailed(result);
    }
}
