// Stand-in for Google Play services (GooglePlayServicesAvailabilityException): connectionStatusCode is the availability error code.
package com.google.android.gms.auth;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    public final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int code, String message) {
        super(message, null);
        this.connectionStatusCode = code;
    }
}
