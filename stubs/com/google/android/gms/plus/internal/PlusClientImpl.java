// Stand-in for Google Play services (PlusClientImpl): the Plus client
package com.google.android.gms.plus.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.AccountHandle;
import com.google.android.gms.common.internal.ClientSettings;

import java.util.Set;

public final class PlusClientImpl implements com.google.android.gms.common.api.ApiClient {
    private final PlusSession session;
    private boolean connected;

    public PlusClientImpl(Context context, Looper looper, ClientSettings settings, PlusSession session, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks callbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener failedListener) {
        this.session = session;
    }

    public void disconnect() { connected = false; }

    public boolean requiresSignIn() { return true; }

    public boolean isConnected() { return connected; }

    public String getEndpointPackageName() { return session.packageName; }

    /**
     * Marks the client connected and reports success before returning, without binding to
     * anything; a real Play services client connects asynchronously and reports later.
     */
    public void connect(com.google.android.gms.common.internal.ConnectionReportCallbacks progress) {
        connected = true;
        progress.onReportResult(new ConnectionResult(ConnectionResult.SUCCESS));
    }

    public void getRemoteService(AccountHandle account, Set<Scope> scopes) {
    }
}
