// Stand-in for Google Play services (ResolveAccountResponse): the answer to an account resolution
package com.google.android.gms.common.internal;

import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;

public final class ResolveAccountResponse {
    /** the result */
    public final ConnectionResult hn;
    /** the account accessor */
    public final IBinder bkj;
    /** save defaults */
    public final boolean bie;
    /** from cross-client auth */
    public final boolean blQ;

    public ResolveAccountResponse(ConnectionResult result, IBinder accountAccessor, boolean saveDefaults, boolean fromCrossClientAuth) {
        this.hn = result;
        this.bkj = accountAccessor;
        this.bie = saveDefaults;
        this.blQ = fromCrossClientAuth;
    }
}
