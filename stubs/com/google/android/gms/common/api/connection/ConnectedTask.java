// Stand-in for Google Play services (ConnectedTask): completes a connection
package com.google.android.gms.common.api.connection;

final class ConnectedTask extends Action {
    private final ClientProxy proxy;

    ConnectedTask(ClientProxy proxy, PermissionUtil state) {
        this.proxy = proxy;
    }

    public final void execute() {
        proxy.connectionTracker.completeConnection(null);
    }
}
