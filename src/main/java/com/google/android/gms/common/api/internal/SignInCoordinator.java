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
public final class SignInCoordinator extends com.google.android.gms.signin.internal.b 
        implements com.google.android.gms.common.api.r, com.google.android.gms.common.api.s {

    public SignInCoordinator(Context context, Handler handler, com.google.android.gms.common.internal.p settings) {
        // Uses the default builder held in defaultClientBuilder.
        this(context, handler, settings, defaultClientBuilder);
    }

    public SignInCoordinator(Context context, Handler handler, com.google.android.gms.common.internal.p settings,
            com.google.android.gms.common.api.b<? extends com.google.android.gms.signin.c, com.google.android.gms.signin.d> clientBuilder) {
        mContext = context;
        mHandler = handler;
        clientSettings = android.support.a.b.a(settings, "ClientSettings must not be null");
        scopes = settings.bgk;
        this.clientBuilder = clientBuilder;
    }

    /**
     * Runs on the handler. The outer result is checked first. Only if it succeeded is the
     * resolve-account result checked. Either failure goes to onSignInFailed, otherwise onSignInSucceeded gets the account and
     * the scopes. MO on signInClient is called in every case.
     */
    static void handleSignInResponse(SignInCoordinator client, SignInResponse response) {
        ConnectionResult connectionResult = response.hn;
        if (connectionResult.Uc()) {
            ResolveAccountResponse resolveAccountResponse = response.bsP;
            connectionResult = resolveAccountResponse.hn;
            if (!connectionResult.Uc()) {
                String string = String.valueOf(connectionResult);
                int i = String.valueOf(string).length() + 48;
                // The string is built and the Exception is created, but neither is used or thrown.
                new StringBuilder(i).append("Sign-in succeeded with resolve account failure: ").append(string);
                new Exception();
                client.callbacks.onSignInFailed(connectionResult);
            } else {
                client.callbacks.onSignInSucceeded(com.google.android.gms.common.internal.ae.c(resolveAccountResponse.bkj), client.scopes);
            }
        } else {
            client.callbacks.onSignInFailed(connectionResult);
        }
        client.signInClient.MO();
    }

    public final void stopSignIn() {
        if (signInClient != null) {
            signInClient.MO();
        }
    }
 
    /**
     * Any previous sign-in client gets MO before it is replaced. The settings are tagged with this
     * object's identity hash before building.
     */
    public final void startSignIn(SignInResultCallbacks callbacks2) {
        if (signInClient != null) {
            signInClient.MO();
        }
        clientSettings.bkX = System.identityHashCode(this);
        signInClient = clientBuilder.a(this.mContext, this.mHandler.getLooper(), this.clientSettings, this.clientSettings.bkW, this, this);
        // The callbacks must be set before the post below, because NoScopesFailureRunnable reads callbacks.
        callbacks = callbacks2;
        // With no scopes, failure code 4 is reported asynchronously and MJ is never called.
        if ((scopes == null) || (scopes.isEmpty())) {
            mHandler.post(new NoScopesFailureRunnable(this));
            return;
        }
            signInClient.MJ();
    }
    
    @Override
    public final void a(SignInResponse signInResponse) {
        // Posted so that handling happens on the handler thread and not the binder thread.
        mHandler.post(new SignInResponseRunnable(this, signInResponse));
    }

    @Override
    public final void b(ConnectionResult result) {
        callbacks.onSignInFailed(result);
    }

    @Override
    public final void f(Bundle hint) {
        // Once connected, asks the sign-in client to begin, with this object as callback.
        signInClient.a(this);
    }

    @Override
    public final void kL(int cause) {
        signInClient.MO();
    }

    com.google.android.gms.signin.c signInClient;
    private final Context mContext;
    private final Handler mHandler;
    SignInResultCallbacks callbacks;
    /**
    * Client settings specified when the client was constructed.
    */
   private com.google.android.gms.common.internal.p clientSettings;
   Set<Scope> scopes;
   private final com.google.android.gms.common.api.b<? extends com.google.android.gms.signin.c, com.google.android.gms.signin.d> clientBuilder;
   /**
    * The default builder comes from the sign-in api holder.
    */
   private static com.google.android.gms.common.api.b<? extends com.google.android.gms.signin.c, com.google.android.gms.signin.d> defaultClientBuilder = com.google.android.gms.signin.a_2.bnf;
}
