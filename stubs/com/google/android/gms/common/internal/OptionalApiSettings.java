// Stand-in for Google Play services (OptionalApiSettings): optional settings of an API
package com.google.android.gms.common.internal;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public final class OptionalApiSettings {
    /** the scopes */
    public final Set<Scope> scopes;

    public OptionalApiSettings(Set<Scope> scopes) {
        this.scopes = scopes;
    }
}
