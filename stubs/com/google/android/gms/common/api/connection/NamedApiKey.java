// Stand-in for Google Play services (NamedApiKey): the key of an API
package com.google.android.gms.common.api.connection;

public final class NamedApiKey<O> {
    private final String name;

    public NamedApiKey(String name) {
        this.name = name;
    }

    public final String toString() { return name; }
}
