package com.google.android.gms.common.api.internal;

/**
 * Runnable that calls onSuspended on the given ManagedApiClient when it runs.
 */
final class az
implements Runnable {

    az(ManagedApiClient apiClientImpl) {
        biU = apiClientImpl;
    }

    @Override
    public final void run() {
        biU.onSuspended();
    }

    private final ManagedApiClient biU;
}
