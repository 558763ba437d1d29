// Stand-in for Google Play services (ConnectedState): the connected state of a client connection
package com.google.android.gms.common.api.internal;

public class ConnectedState {
    final ClientConnection connection;

    public ConnectedState(ClientConnection owner) {
        this.connection = owner;
    }

    /** the connection was suspended: the owner's callbacks are told */
    public void onConnectionSuspended(int cause) {
        connection.callbacks.onConnectionSuspended(cause, false);
    }
}
