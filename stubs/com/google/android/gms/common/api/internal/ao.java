// Stand-in for Google Play services (ao): the client facade of a connection
package com.google.android.gms.common.api.internal;

import android.os.Looper;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Set;

public final class ao {
    private final Looper looper;
    /** the granted scopes */
    public Set<Scope> biD = Collections.emptySet();

    ao(Looper looper) {
        this.looper = looper;
    }

    /** the looper */
    public final Looper Uy() {
        return looper;
    }

    /** a dump of the state */
    public final String Vn() {
        return "scopes=" + biD;
    }
}
