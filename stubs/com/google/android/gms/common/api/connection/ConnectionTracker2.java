// Stand-in for Google Play services (ConnectionTracker2): the state of a connection of several clients
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiClientKey;

import java.util.HashMap;
import java.util.Map;

public final class ConnectionTracker2 {
    /** told when the connection is suspended */
    public interface Listener {
        void onConnectionSuspended(int cause, boolean restarting);
    }

    final ClientRegistry registry;
    final Map<ApiClientKey<?>, ConnectionResult> unavailableKeys = new HashMap<ApiClientKey<?>, ConnectionResult>();
    final Listener listener;

    public ConnectionTracker2(ClientRegistry registry, Listener listener) {
        this.registry = registry;
        this.listener = listener;
    }

    final void submit(Action task) {
        task.execute();
    }

    final void completeConnection(ConnectionResult result) {
    }
}
