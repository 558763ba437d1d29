package com.google.android.gms.common.api.internal;

/**
 * Runnable that calls UP on the given j when it runs.
 */
final class az
implements Runnable {

    az(j apiClientImpl) {
        biU = apiClientImpl;
    }

    @Override
    public final void run() {
        biU.UP();
    }

    private final j biU;
}
