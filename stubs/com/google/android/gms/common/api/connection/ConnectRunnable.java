// Stand-in for Google Play services (ConnectRunnable): reports a connection on the manager thread
package com.google.android.gms.common.api.connection;

final class ConnectRunnable implements Runnable {
    private final ApiClientImpl<?> client;

    ConnectRunnable(ApiClientImpl<?> client) {
        this.client = client;
    }

    public final void run() {
        client.onConnectionSucceeded();
    }
}
