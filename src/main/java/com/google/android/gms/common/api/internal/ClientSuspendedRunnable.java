/*
 * Wraps a ManagedApiClient's onSuspended call in a Runnable so it can be posted or executed later,
 * on whichever thread runs it.
 */
package com.google.android.gms.common.api.internal;

/**
 * Runnable that calls onSuspended on the given ManagedApiClient when it runs.
 */
final class ClientSuspendedRunnable
implements Runnable {

    ClientSuspendedRunnable(ManagedApiClient apiClientImpl) {
        client = apiClientImpl;
    }

    @Override
    public final void run() {
        client.onSuspended();
    }

    private final ManagedApiClient client;
}
