package com.google.android.gms.common.api.internal;

/**
 * Runnable that calls dS on the given j when it runs.
 */
final class ay
implements Runnable {

    ay(j apiClientImpl) {
        biU = apiClientImpl;
    }

    @Override
    public final void run() {
        biU.dS();
    }

    private final j biU;
}
