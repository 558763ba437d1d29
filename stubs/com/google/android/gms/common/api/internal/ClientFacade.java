// Stand-in for Google Play services (ClientFacade): the client facade of a connection
package com.google.android.gms.common.api.internal;

import android.os.Looper;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Set;

public final class ClientFacade {
    private final Looper looper;
    /** the granted scopes */
    public Set<Scope> grantedScopes = Collections.emptySet();

    ClientFacade(Looper looper) {
        this.looper = looper;
    }

    /** the looper */
    public final Looper getLooper() {
        return looper;
    }

    /** a dump of the state */
    public final String dumpState() {
        return "scopes=" + grantedScopes;
    }
}
