// Stand-in for Google Play services (Feature): a named, versioned feature of a service.
package com.google.android.gms.common;

public final class Feature {
    public final String name;
    private final long version;

    public Feature(String name, long version) {
        this.name = name;
        this.version = version;
    }

    public long getVersion() { return version; }

    public String toString() { return name + "@" + version; }
}
