package com.google.android.gms.common.api.internal;

/**
 * Runnable that calls onConnected on the given ManagedApiClient when it runs.
 */
final class ay
implements Runnable {

    ay(ManagedApiClient apiClientImpl) {
        biU = apiClientImpl;
    }

    @Override
    public final void run() {
        biU.onConnected();
    }

    private final ManagedApiClient biU;
}
