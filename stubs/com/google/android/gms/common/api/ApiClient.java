// Stand-in for Google Play services (ApiClient): an API client
package com.google.android.gms.common.api;

import java.util.Set;

public interface ApiClient extends BaseClient {
    /** disconnect */
    void disconnect();

    /** requires sign-in */
    boolean requiresSignIn();

    /** is connected */
    boolean isConnected();

    /** the endpoint package name */
    String getEndpointPackageName();

    /** connect, reporting progress to the callbacks */
    void connect(com.google.android.gms.common.internal.ConnectionReportCallbacks callbacks);

    /** hand the account and scopes to the connected service */
    void getRemoteService(com.google.android.gms.common.internal.AccountHandle account, Set<Scope> scopes);
}
