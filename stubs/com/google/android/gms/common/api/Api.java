// Stand-in for Google Play services (Api): an API: its name, client builder and client key
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;
    /** the client builder */
    public final AbstractClientBuilder<?, O> clientBuilder;
    private final ApiClientKey<?> key;

    public <C extends ApiClient> Api(String name, AbstractClientBuilder<C, O> builder, ApiClientKey<C> key) {
        this.name = name;
        this.clientBuilder = builder;
        this.key = key;
    }

    /** the client key */
    public final ApiClientKey<?> getClientKey() { return key; }

    public final String getName() { return name; }
}
