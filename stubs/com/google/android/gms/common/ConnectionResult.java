// Stand-in for Google Play services (ConnectionResult): the outcome of connecting a client; errorCode is the error code (0 = success).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int INTERNAL_ERROR = 8;
    public static final ConnectionResult RESULT_SUCCESS = new ConnectionResult(SUCCESS);

    public final int errorCode;
    /** the message */
    public final String errorMessage;
    /** the resolution */
    public final PendingIntent resolution;

    public ConnectionResult(int errorCode) {
        this(errorCode, null);
    }

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        // Always null in this stub; the library's ConnectionResult can carry a message through its
        // three-argument constructor.
        this.errorMessage = null;
        this.resolution = resolution;
    }

    public boolean isSuccess() { return errorCode == SUCCESS; }

    public boolean hasResolution() { return resolution != null; }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution != null) activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
    }

    public String toString() { return "ConnectionResult{statusCode=" + errorCode + ", resolution=" + resolution + "}"; }
}
