// Stand-in for Google Play services (ConnectedCallback): disconnects a client once signed out
package com.google.android.gms.common.api.connection;

final class ConnectedCallback implements com.google.android.gms.common.internal.SignOutCallbacks {
    private final ApiClientImpl<?> client;

    ConnectedCallback(ApiClientImpl<?> client) {
        this.client = client;
    }

    /** sign-out finished: the client disconnects on the manager thread */
    public final void onSignOutComplete() {
        client.manager.handler.post(new Runnable() {
            public void run() {
                client.client.disconnect();
            }
        });
    }
}
