// Stand-in for Google Play services (r): optional settings of an API
package com.google.android.gms.common.internal;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public final class r {
    /** the scopes */
    public final Set<Scope> beK;

    public r(Set<Scope> scopes) {
        this.beK = scopes;
    }
}
