// Stand-in for Google Play services (ae): turns a binder into an account accessor
package com.google.android.gms.common.internal;

import android.os.IBinder;

public final class ae {
    private ae() {
    }

    /** the account accessor behind a binder; null without one */
    public static AccountHandle c(IBinder binder) {
        return binder == null ? null : new AccountHandle() {
        };
    }
}
