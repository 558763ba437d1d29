/*
 * Final step of the sign-out chain that SignOutCallback starts.
 */
package com.google.android.gms.common.api.internal;

/**
 * Runs on the host handler and calls disconnect on the client held by the ManagedApiClient.
 */
final class SignOutDisconnectRunnable implements Runnable {

    SignOutDisconnectRunnable(SignOutCallback connectedCallback) {
        signOutCallback = connectedCallback;
    }

    @Override
    public final void run() {
        // client is read through the callback when this runs; it is final, so it is the same
        // client that was given to SignOutCallback.
        signOutCallback.client.apiClient.disconnect();
    }

    private final SignOutCallback signOutCallback;
}
