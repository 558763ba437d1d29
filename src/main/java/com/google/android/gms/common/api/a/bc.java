package com.google.android.gms.common.api.a;

/**
 * Runs on the host handler and calls MO on the client held by the j.
 */
final class bc implements Runnable {

    bc(bb connectedCallback) {
        biW = connectedCallback;
    }

    @Override
    public final void run() {
        biW.biU.bho.disconnect();
    }

    private final bb biW;
}
