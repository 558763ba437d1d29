// Stand-in for Google Play services (a_2): an API: its name, client builder and client key
package com.google.android.gms.common.api;

public final class a_2<O> {
    private final String name;
    /** the client builder */
    public final b<?, O> bgd;
    private final ApiClientKey<?> key;

    public <C extends j> a_2(String name, b<C, O> builder, ApiClientKey<C> key) {
        this.name = name;
        this.bgd = builder;
        this.key = key;
    }

    /** the client key */
    public final ApiClientKey<?> Ul() { return key; }

    public final String getName() { return name; }
}
