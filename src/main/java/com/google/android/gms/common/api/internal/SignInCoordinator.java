/*
 * Runs one sign-in round at a time. startSignIn builds a fresh SignInApiClient from the stored
 * ClientSettings and connects it, and onConnected then asks that client to sign in with this
 * object as receiver. onSignInComplete posts the response to the handler, where
 * handleSignInResponse reports it to the SignInResultCallbacks and disconnects. The fields
 * signInClient, callbacks and scopes are package-visible and are read by the posted runnables, so
 * startSignIn must run before any of the callbacks can fire. stopSignIn and every new startSignIn
 * disconnect the current client.
 */
package com.google.android.gms.common.api.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.ResolveAccountResponse;
import com.google.android.gms.signin.internal.SignInResponse;

import java.util.Set;

/**
 * Sign-in client. It builds the sign-in connection, posts its responses onto the handler, and
 * reports the outcome to a SignInResultCallbacks.
 */
public final class SignInCoordinator extends com.google.android.gms.signin.internal.SignInResponseCallbacks 
        implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {

    public SignInCoordinator(Context context, Handler handler, com.google.android.gms.common.internal.ClientSettings settings) {
        // Uses the default builder held in defaultClientBuilder.
        this(context, handler, settings, defaultClientBuilder);
    }

    public SignInCoordinator(Context context, Handler handler, com.google.android.gms.common.internal.ClientSettings settings,
            com.google.android.gms.common.api.AbstractClientBuilder<? extends com.google.android.gms.signin.SignInApiClient, com.google.android.gms.signin.SignInOptions> clientBuilder) {
        mContext = context;
        mHandler = handler;
        clientSettings = com.google.android.gms.common.internal.Preconditions.checkNotNull(settings, "ClientSettings must not be null");
        // This reads the parameter after checkNotNull has passed, so settings is non-null here.
        // The same Set reference is kept, so reassigning requiredScopes later does not change
        // scopes.
        scopes = settings.requiredScopes;
        this.clientBuilder = clientBuilder;
    }

    /**
     * Runs on the handler. The outer result is checked first. Only if it succeeded is the
     * resolve-account result checked. Either failure goes to onSignInFailed, otherwise onSignInSucceeded gets the account and
     * the scopes. disconnect on signInClient is called in every case.
     */
    static void handleSignInResponse(SignInCoordinator client, SignInResponse response) {
        // Example: an outer success whose resolve-account result failed ends in onSignInFailed
        // with the inner result, not the outer one.
        ConnectionResult connectionResult = response.connectionResult;
        if (connectionResult.isSuccess()) {
            ResolveAccountResponse resolveAccountResponse = response.resolveAccountResponse;
            connectionResult = resolveAccountResponse.connectionResult;
            if (!connectionResult.isSuccess()) {
                String string = String.valueOf(connectionResult);
                int i = String.valueOf(string).length() + 48;
                // The string is built and the Exception is created, but neither is used or thrown.
                new StringBuilder(i).append("Sign-in succeeded with resolve account failure: ").append(string);
                new Exception();
                client.callbacks.onSignInFailed(connectionResult);
            } else {
                // The account handle is built from the binder in accountAccessor. The scopes
                // passed on are those captured from the settings, not anything read from the
                // response.
                client.callbacks.onSignInSucceeded(com.google.android.gms.common.internal.AccountHandles.fromBinder(resolveAccountResponse.accountAccessor), client.scopes);
            }
        } else {
            client.callbacks.onSignInFailed(connectionResult);
        }
        client.signInClient.disconnect();
    }

    /**
     * Does nothing if no client has been built yet. The client is disconnected but kept, so a
     * later startSignIn disconnects it again before replacing it.
     */
    public final void stopSignIn() {
        if (signInClient != null) {
            signInClient.disconnect();
        }
    }
 
    /**
     * Any previous sign-in client gets disconnect before it is replaced. The settings are tagged with this
     * object's identity hash before building.
     */
    public final void startSignIn(SignInResultCallbacks callbacks) {
        if (signInClient != null) {
            signInClient.disconnect();
        }
        // This mutates the ClientSettings object given to the constructor, so any other holder of
        // that object sees the new clientSessionId.
        clientSettings.clientSessionId = System.identityHashCode(this);
        // This object is passed as both the connection listener and the failure listener, so
        // onConnected and onConnectionFailed below receive the new client's events.
        signInClient = clientBuilder.buildClient(this.mContext, this.mHandler.getLooper(), this.clientSettings, this.clientSettings.signInOptions, this, this);
        // The callbacks must be set before the post below, because NoScopesFailureRunnable reads callbacks.
        this.callbacks = callbacks;
        // With no scopes, failure code 4 is reported asynchronously and connect is never called.
        if ((scopes == null) || (scopes.isEmpty())) {
            mHandler.post(new NoScopesFailureRunnable(this));
            return;
        }
            // From here the flow continues in onConnected, which calls signIn, and then in
            // onSignInComplete.
            signInClient.connect();
    }
    
    @Override
    public final void onSignInComplete(SignInResponse signInResponse) {
        // Posted so that handling happens on the handler thread and not the binder thread.
        mHandler.post(new SignInResponseRunnable(this, signInResponse));
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        // This is delivered directly, unlike sign-in responses, which go through the handler.
        // callbacks must already be set, and startSignIn sets it before connect.
        callbacks.onSignInFailed(result);
    }

    @Override
    public final void onConnected(Bundle hint) {
        // Once connected, asks the sign-in client to begin, with this object as callback.
        signInClient.signIn(this);
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        // A suspension is not retried: the client is disconnected and no callback is told.
        signInClient.disconnect();
    }

    /**
     * Replaced on each startSignIn and null until the first one, which is the case stopSignIn
     * checks for.
     */
    com.google.android.gms.signin.SignInApiClient signInClient;
    private final Context mContext;
    private final Handler mHandler;
    SignInResultCallbacks callbacks;
    /**
    * Client settings specified when the client was constructed.
    */
   private com.google.android.gms.common.internal.ClientSettings clientSettings;
   Set<Scope> scopes;
   private final com.google.android.gms.common.api.AbstractClientBuilder<? extends com.google.android.gms.signin.SignInApiClient, com.google.android.gms.signin.SignInOptions> clientBuilder;
   /**
    * The default builder comes from the sign-in api holder.
    */
   private static com.google.android.gms.common.api.AbstractClientBuilder<? extends com.google.android.gms.signin.SignInApiClient, com.google.android.gms.signin.SignInOptions> defaultClientBuilder = com.google.android.gms.signin.SignIn.CLIENT_BUILDER;
}
