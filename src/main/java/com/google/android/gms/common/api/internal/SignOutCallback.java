/*
 * Turns a sign-out completion into a disconnect of the ManagedApiClient's api client, carried out
 * by a runnable on the manager's handler.
 */
package com.google.android.gms.common.api.internal;

/**
 * Callback whose onSignOutComplete hops onto the host's handler before acting, so the work runs on that thread.
 */
final class SignOutCallback
implements com.google.android.gms.common.internal.SignOutCallbacks {

    SignOutCallback(ManagedApiClient apiClientImpl) {
        client = apiClientImpl;
    }

    /**
     * Posts a {@link SignOutDisconnectRunnable} to the host's handler.
     */
    @Override
    public final void onSignOutComplete() {
        client.manager.handler.post(new SignOutDisconnectRunnable(this));
    }

    /**
     * Package-visible so the posted runnable can reach the client through this callback.
     */
    final ManagedApiClient client;
}
