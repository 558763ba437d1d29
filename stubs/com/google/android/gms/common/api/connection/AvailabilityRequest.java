// Stand-in for Google Play services (AvailabilityRequest): an availability request for several APIs
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public final class AvailabilityRequest {
    /** the answers by API key */
    public final Map<NamedApiKey<?>, ConnectionResult> results = new HashMap<NamedApiKey<?>, ConnectionResult>();
    private final Map<NamedApiKey<?>, String> endpoints = new HashMap<NamedApiKey<?>, String>();

    /** the answer for one API */
    public final void setResult(NamedApiKey<?> key, ConnectionResult result, String endpoint) {
        results.put(key, result);
        endpoints.put(key, endpoint);
    }
}
