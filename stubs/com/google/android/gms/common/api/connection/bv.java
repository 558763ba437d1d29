// Stand-in for Google Play services (bv): the key of an API
package com.google.android.gms.common.api.connection;

public final class bv<O> {
    private final String name;

    public bv(String name) {
        this.name = name;
    }

    public final String toString() { return name; }
}
