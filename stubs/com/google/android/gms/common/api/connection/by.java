// Stand-in for Google Play services (by): an availability request for several APIs
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public final class by {
    /** the answers by API key */
    public final Map<bv<?>, ConnectionResult> bgf = new HashMap<bv<?>, ConnectionResult>();
    private final Map<bv<?>, String> endpoints = new HashMap<bv<?>, String>();

    /** the answer for one API */
    public final void a(bv<?> key, ConnectionResult result, String endpoint) {
        bgf.put(key, result);
        endpoints.put(key, endpoint);
    }
}
