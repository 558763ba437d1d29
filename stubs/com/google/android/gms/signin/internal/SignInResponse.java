// Stand-in for Google Play services (SignInResponse): the answer to a sign-in
package com.google.android.gms.signin.internal;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.ResolveAccountResponse;

public final class SignInResponse {
    /** the result */
    public final ConnectionResult hn;
    /** the account resolution */
    public final ResolveAccountResponse bsP;

    public SignInResponse(ConnectionResult result, ResolveAccountResponse resolveAccount) {
        this.hn = result;
        this.bsP = resolveAccount;
    }
}
