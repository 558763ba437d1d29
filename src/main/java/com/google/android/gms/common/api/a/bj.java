package com.google.android.gms.common.api.a;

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
 * reports the outcome to a bn.
 */
public final class bj extends com.google.android.gms.signin.internal.SignInResponseCallbacks 
        implements com.google.android.gms.common.api.ClientConnectionCallbacks, com.google.android.gms.common.api.ClientConnectionFailedListener {

    public bj(Context context, Handler handler, com.google.android.gms.common.internal.ClientSettings settings) {
        // Uses the default builder held in bjg.
        this(context, handler, settings, bjg);
    }

    public bj(Context context, Handler handler, com.google.android.gms.common.internal.ClientSettings settings,
            com.google.android.gms.common.api.AbstractClientBuilder<? extends com.google.android.gms.signin.SignInApiClient, com.google.android.gms.signin.SignInOptions> clientBuilder) {
        mContext = context;
        mHandler = handler;
        big = com.google.android.gms.common.internal.Preconditions.checkNotNull(settings, "ClientSettings must not be null");
        beK = settings.requiredScopes;
        this.bgd = clientBuilder;
    }

    /**
     * Runs on the handler. The outer result is checked first. Only if it succeeded is the
     * resolve-account result checked. Either failure goes to f, otherwise b gets the account and
     * the scopes. MO on bhZ is called in every case.
     */
    static void access$2800(bj client, SignInResponse response) {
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
                client.bjh.f(connectionResult);
            } else {
                client.bjh.b(com.google.android.gms.common.internal.AccountHandles.fromBinder(resolveAccountResponse.bkj), client.beK);
            }
        } else {
            client.bjh.f(connectionResult);
        }
        client.bhZ.disconnect();
    }

    public final void Vs() {
        if (bhZ != null) {
            bhZ.disconnect();
        }
    }
 
    /**
     * Any previous sign-in client gets MO before it is replaced. The settings are tagged with this
     * object's identity hash before building.
     */
    public final void a(bn callbacks2) {
        if (bhZ != null) {
            bhZ.disconnect();
        }
        big.clientSessionId = System.identityHashCode(this);
        bhZ = bgd.a(this.mContext, this.mHandler.getLooper(), this.big, this.big.signInOptions, this, this);
        // The callbacks must be set before the post below, because bk reads bjh.
        bjh = callbacks2;
        // With no scopes, failure code 4 is reported asynchronously and MJ is never called.
        if ((beK == null) || (beK.isEmpty())) {
            mHandler.post(new bk(this));
            return;
        }
            bhZ.MJ();
    }
    
    @Override
    public final void a(SignInResponse signInResponse) {
        // Posted so that handling happens on the handler thread and not the binder thread.
        mHandler.post(new bm(this, signInResponse));
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        bjh.f(result);
    }

    @Override
    public final void onConnected(Bundle hint) {
        // Once connected, asks the sign-in client to begin, with this object as callback.
        bhZ.a(this);
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        bhZ.disconnect();
    }

    com.google.android.gms.signin.SignInApiClient bhZ;
    private final Context mContext;
    private final Handler mHandler;
    bn bjh;
    /**
    * Client settings specified when the client was constructed.
    */
   private com.google.android.gms.common.internal.ClientSettings big;
   Set<Scope> beK;
   private final com.google.android.gms.common.api.AbstractClientBuilder<? extends com.google.android.gms.signin.SignInApiClient, com.google.android.gms.signin.SignInOptions> bgd;
   /**
    * The default builder comes from the sign-in api holder.
    */
   private static com.google.android.gms.common.api.AbstractClientBuilder<? extends com.google.android.gms.signin.SignInApiClient, com.google.android.gms.signin.SignInOptions> bjg = com.google.android.gms.signin.SignIn.CLIENT_BUILDER;
}
