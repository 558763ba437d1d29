// Stand-in for Google Play services (SignInCallbacks): sign-in callbacks
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.AccountHandle;

import java.util.Set;

public interface SignInCallbacks {
    void onSignInSuccess(AccountHandle account, Set<Scope> scopes);

    void onSignInFailure(ConnectionResult result);
}
