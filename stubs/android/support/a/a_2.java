// Stand-in for the Android support library (a_2.a: the scope names of a set of scopes, as Play services' Plus client uses it).
package android.support.a;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public final class a_2 {
    private a_2() {
    }

    public static String[] a(Set<Scope> scopes) {
        String[] names = new String[scopes.size()];
        int i = 0;
        for (Scope s : scopes) names[i++] = s.getScopeUri();
        return names;
    }
}
