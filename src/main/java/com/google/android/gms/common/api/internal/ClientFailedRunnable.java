/*
 * Defers a failure report. The result is captured at construction and delivered unchanged to the
 * client when the runnable runs, on the thread that runs it.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;

/**
 * Runnable that hands a stored ConnectionResult to the given ManagedApiClient through onConnectionFailed when run.
 */
final class ClientFailedRunnable
implements Runnable {

    ClientFailedRunnable(ManagedApiClient apiClientImpl, ConnectionResult result) {
        client = apiClientImpl;
        this.result = result;
    }

    @Override
    public final void run() {
        client.onConnectionFailed(result);
    }

    private final ManagedApiClient client;

    /**
     * Captured once, so running the task twice reports the same result twice.
     */
    private final ConnectionResult result;
}
