// Stand-in for Google Play services (SignIn): the sign-in API
package com.google.android.gms.signin;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.ResolveAccountResponse;
import com.google.android.gms.common.internal.AccountHandle;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInResponse;

import java.util.Set;

public final class SignIn {
    private SignIn() {
    }

    /**
     * The sign-in client builder: its client signs the local player in at once (no account
     * server), answering every sign-in with success.
     */
    public static final com.google.android.gms.common.api.AbstractClientBuilder<SignInApiClient, SignInOptions> CLIENT_BUILDER = new com.google.android.gms.common.api.AbstractClientBuilder<SignInApiClient, SignInOptions>() {
        public SignInApiClient buildClient(Context context, Looper looper, ClientSettings settings, SignInOptions options, final com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks callbacks, final com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener failedListener) {
            return new SignInApiClient() {
                private boolean connected;

                // Calls onConnected with a null hint on the calling thread before returning; a
                // real Play services client connects asynchronously and reports the result later.
                public void connect() {
                    connected = true;
                    callbacks.onConnected((Bundle) null);
                }

                public void disconnect() {
                    connected = false;
                }

                public boolean requiresSignIn() { return false; }

                public boolean isConnected() { return connected; }

                public String getEndpointPackageName() { return context.getPackageName(); }

                public void connect(com.google.android.gms.common.internal.ConnectionReportCallbacks progress) {
                    connected = true;
                    progress.onReportResult(new ConnectionResult(ConnectionResult.SUCCESS));
                }

                public void getRemoteService(AccountHandle account, Set<Scope> scopes) {
                }

                public void clearAccountFromSessionStore() {
                }

                public void saveDefaultAccount(AccountHandle account, boolean fromCrossClientAuth) {
                }

                public void signIn(com.google.android.gms.signin.internal.SignInResponseCallbacks signInCallbacks) {
                    signInCallbacks.onSignInComplete(new SignInResponse(new ConnectionResult(ConnectionResult.SUCCESS),
                            new ResolveAccountResponse(new ConnectionResult(ConnectionResult.SUCCESS), null, false, false)));
                }
            };
        }
    };
}
