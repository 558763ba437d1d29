package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;

/**
 * Runnable that hands a stored ConnectionResult to the given j through b when run.
 */
final class ba
implements Runnable {

    ba(j apiClientImpl, ConnectionResult result) {
        biU = apiClientImpl;
        this.biV = result;
    }

    @Override
    public final void run() {
        biU.b(biV);
    }

    private final j biU;

    private final ConnectionResult biV;
}
