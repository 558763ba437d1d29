// Stand-in for Google Play services (ConnectedState): the connected state of a client connection
package com.google.android.gms.common.api.internal;

public class ConnectedState {
    final ClientConnection bhO;

    public ConnectedState(ClientConnection owner) {
        this.bhO = owner;
    }

    /** suspended */
    public void kL(int cause) {
        bhO.biR.b(cause, false);
    }
}
