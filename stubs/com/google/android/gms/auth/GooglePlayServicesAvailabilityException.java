// Stand-in for Google Play services (GooglePlayServicesAvailabilityException): bed is the availability error code.
package com.google.android.gms.auth;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    public final int bed;

    public GooglePlayServicesAvailabilityException(int code, String message) {
        super(message, null);
        this.bed = code;
    }
}
