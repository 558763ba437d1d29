// Stand-in for Google Play services (Scope): an OAuth scope name.
package com.google.android.gms.common.api;

public final class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    public String getScopeUri() { return uri; }

    public boolean equals(Object o) { return o instanceof Scope && ((Scope) o).uri.equals(uri); }

    public int hashCode() { return uri.hashCode(); }

    public String toString() { return uri; }
}
