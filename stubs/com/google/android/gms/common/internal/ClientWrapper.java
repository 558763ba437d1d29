// Stand-in for Google Play services (ClientWrapper): a client that wraps another
package com.google.android.gms.common.internal;

import com.google.android.gms.common.api.BaseClient;
import com.google.android.gms.common.api.ConnectableClient;

public abstract class ClientWrapper implements ConnectableClient {
    public final BaseClient wrappedClient;

    protected ClientWrapper(BaseClient wrappedClient) {
        this.wrappedClient = wrappedClient;
    }
}
