package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;

import java.util.Set;

/**
 * Receives the outcome of sign-in.
 */
public interface SignInResultCallbacks {

    /**
    * Called when sign-in completed successfully.
    * @param accountResponse Sign-in account info
    * @param scopeSet Scopes from the client settings
    */
    void onSignInSucceeded(com.google.android.gms.common.internal.AccountHandle accountResponse, Set<Scope> scopeSet);

    /**
     * Called when sign-in failed.
     */
    void onSignInFailed(ConnectionResult result);
}
