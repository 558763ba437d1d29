// Stand-in for Google Play services (StatusException): a failed call's status as an exception.
package com.google.android.gms.common.api;

public class StatusException extends Exception {

    public StatusException(Status status) {
        super(String.valueOf(status));
    }
}
