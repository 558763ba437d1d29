package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;

/**
 * Runnable that hands a stored ConnectionResult to the given ManagedApiClient through onConnectionFailed when run.
 */
final class ba
implements Runnable {

    ba(ManagedApiClient apiClientImpl, ConnectionResult result) {
        biU = apiClientImpl;
        this.biV = result;
    }

    @Override
    public final void run() {
        biU.onConnectionFailed(biV);
    }

    private final ManagedApiClient biU;

    private final ConnectionResult biV;
}
