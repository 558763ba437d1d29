// Stand-in for Google Play services (GooglePlayServicesUtil): the stand-in services are always available on this machine.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        // In this stub the services always report available, whatever the device; the real method
        // checks the installed Play services.
        return ConnectionResult.SUCCESS;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
        if (cancelListener != null) dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
