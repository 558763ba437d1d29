// Stand-in for Google Play services (AccountHandles): turns a binder into an account accessor
package com.google.android.gms.common.internal;

import android.os.IBinder;

public final class AccountHandles {
    private AccountHandles() {
    }

    /** the account accessor behind a binder; null without one */
    public static AccountHandle fromBinder(IBinder binder) {
        return binder == null ? null : new AccountHandle() {
        };
    }
}
