// Stand-in for Google Play services (GoogleApiAvailabilityLight): the availability of the services
package com.google.android.gms.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class GoogleApiAvailabilityLight {
    /** make the services ready (nothing to do for the stand-in) */
    public static void ensureServicesReady(Context context) {
    }

    /** is available: the stand-in services always are */
    public int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS here, unlike the library, which checks the installed services and may
        // return an error code.
        return ConnectionResult.SUCCESS;
    }

    /** the intent that resolves an error: none */
    public Intent getErrorResolutionIntent(int errorCode) {
        return null;
    }

    /** the error's name */
    public String getErrorString(int errorCode) {
        return "error " + errorCode;
    }

    /** the resolution of an error: none */
    public PendingIntent getErrorResolutionPendingIntent(Context context, int errorCode, int requestCode) {
        return null;
    }

    /** show an error notification: the stand-in shows none */
    public void showErrorNotification(Context context, int errorCode, String tag, PendingIntent resolution) {
    }
}
