// Stand-in for Google Play services (SuspendTask): suspends a connection whose remote end died
package com.google.android.gms.common.api.connection;

final class SuspendTask extends Action {
    private final ClientProxy proxy;

    SuspendTask(ClientProxy proxy, PermissionUtil state) {
        this.proxy = proxy;
    }

    public final void execute() {
        proxy.onConnectionSuspended(1);
    }
}
