// Stand-in for Google Play services (ScopeUtils): the scope names of a set of scopes, as the Plus client builder uses it.
package com.google.android.gms.common.internal;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public final class ScopeUtils {
    private ScopeUtils() {
    }

    public static String[] toScopeUris(Set<Scope> scopes) {
        String[] names = new String[scopes.size()];
        int i = 0;
        for (Scope s : scopes) names[i++] = s.getScopeUri();
        return names;
    }
}
