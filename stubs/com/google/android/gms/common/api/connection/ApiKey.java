// Stand-in for Google Play services (ApiKey): the key of an API
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.api.ApiDescriptor;

public final class ApiKey<O> {
    public final ApiDescriptor<O> api;

    public ApiKey(ApiDescriptor<O> api) {
        this.api = api;
    }
}
