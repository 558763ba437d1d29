/*
 * Wraps a ManagedApiClient's onConnected call in a Runnable so it can be posted or executed later,
 * on whichever thread runs it.
 */
package com.google.android.gms.common.api.internal;

/**
 * Runnable that calls onConnected on the given ManagedApiClient when it runs.
 */
final class ClientConnectedRunnable
implements Runnable {

    ClientConnectedRunnable(ManagedApiClient apiClientImpl) {
        client = apiClientImpl;
    }

    @Override
    public final void run() {
        client.onConnected();
    }

    private final ManagedApiClient client;
}
