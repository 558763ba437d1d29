// Stand-in for Google Play services (SignInResponse): the answer to a sign-in
package com.google.android.gms.signin.internal;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.ResolveAccountResponse;

public final class SignInResponse {
    public final ConnectionResult connectionResult;
    public final ResolveAccountResponse resolveAccountResponse;

    public SignInResponse(ConnectionResult result, ResolveAccountResponse resolveAccount) {
        this.connectionResult = result;
        this.resolveAccountResponse = resolveAccount;
    }
}
