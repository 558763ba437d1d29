// Stand-in for Google Play services (ClientRegistry): the clients of a connection and their running calls
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.api.ApiClientKey;
import com.google.android.gms.common.api.ConnectableClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ClientRegistry {
    final Set<ResultHolder> pendingHolders = Collections.synchronizedSet(new HashSet<ResultHolder>());
    final Map<ApiClientKey<?>, ConnectableClient> clients = new HashMap<ApiClientKey<?>, ConnectableClient>();
    final RequestRunner requestRunner = new RequestRunner(this);

    /** Keeps a result holder for each call running on the clients. */
    static final class RequestRunner {
        private final ClientRegistry owner;

        RequestRunner(ClientRegistry owner) {
            this.owner = owner;
        }

        final void track(ApiCallWrapper<?, ?> call) {
            ResultHolder holder = new ResultHolder();
            holder.callback = call;
            owner.pendingHolders.add(holder);
        }
    }

    final boolean hasPendingResults() {
        return !pendingHolders.isEmpty();
    }
}
