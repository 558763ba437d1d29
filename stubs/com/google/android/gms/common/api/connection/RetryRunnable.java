// Stand-in for Google Play services (RetryRunnable): reports a suspension on the manager thread
package com.google.android.gms.common.api.connection;

final class RetryRunnable implements Runnable {
    private final ApiClientImpl<?> client;

    RetryRunnable(ApiClientImpl<?> client) {
        this.client = client;
    }

    public final void run() {
        client.onSuspend();
    }
}
