// Stand-in for Google Play services (GoogleApiAvailability): the availability of the services (singleton)
package com.google.android.gms.common;

public final class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }
}
