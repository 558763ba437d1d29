// Stand-in for Google Play services (ConnectableClient): an API client that connects
package com.google.android.gms.common.api;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.AccountHandle;
import com.google.android.gms.common.internal.ConnectionReportCallbacks;

import java.util.Set;

public interface ConnectableClient extends BaseClient {
    Feature[] getAvailableFeatures();

    void connect(ConnectionReportCallbacks callbacks);

    void disconnect();

    boolean isConnected();

    boolean isConnecting();

    boolean requiresSignIn();

    void signOut(com.google.android.gms.common.internal.SignOutCallbacks callbacks);

    String getEndpointName();

    void authorize(AccountHandle account, Set<Scope> scopes);
}
