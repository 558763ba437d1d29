// Stand-in for Google Play services (ResolveAccountResponse): the answer to an account resolution
package com.google.android.gms.common.internal;

import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;

public final class ResolveAccountResponse {
    public final ConnectionResult connectionResult;
    public final IBinder accountAccessor;
    public final boolean saveDefaultAccount;
    public final boolean fromCrossClientAuth;

    public ResolveAccountResponse(ConnectionResult result, IBinder accountAccessor, boolean saveDefaultAccount, boolean fromCrossClientAuth) {
        this.connectionResult = result;
        this.accountAccessor = accountAccessor;
        this.saveDefaultAccount = saveDefaultAccount;
        this.fromCrossClientAuth = fromCrossClientAuth;
    }
}
