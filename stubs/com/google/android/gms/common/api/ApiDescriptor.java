// Stand-in for Google Play services (ApiDescriptor): an API by name
package com.google.android.gms.common.api;

public final class ApiDescriptor<O> {
    public final String name;

    public ApiDescriptor(String name) {
        this.name = name;
    }
}
