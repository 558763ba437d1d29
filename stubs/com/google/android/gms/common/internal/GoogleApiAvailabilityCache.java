// Stand-in for Google Play services (GoogleApiAvailabilityCache): the cached availability of the services
package com.google.android.gms.common.internal;

import android.content.Context;
import android.util.SparseIntArray;

import com.google.android.gms.common.api.ConnectableClient;

public final class GoogleApiAvailabilityCache {
    private final com.google.android.gms.common.GoogleApiAvailabilityLight availability;
    public final SparseIntArray cache = new SparseIntArray();

    public GoogleApiAvailabilityCache(com.google.android.gms.common.GoogleApiAvailabilityLight availability) {
        this.availability = availability;
    }

    /** the availability of the services for a client */
    public final int checkAvailability(Context context, com.google.android.gms.common.api.ApiClient client) {
        // The client is ignored and cache is never read or filled, unlike Google Play services,
        // which caches results per client.
        return availability.isGooglePlayServicesAvailable(context);
    }

    public final int checkAvailability(Context context, ConnectableClient client) {
        return availability.isGooglePlayServicesAvailable(context);
    }
}
