package com.google.android.gms.common.api.internal;

/**
 * Runs on the host handler and calls MO on the client held by the ManagedApiClient.
 */
final class bc implements Runnable {

    bc(bb connectedCallback) {
        biW = connectedCallback;
    }

    @Override
    public final void run() {
        biW.biU.apiClient.MO();
    }

    private final bb biW;
}
