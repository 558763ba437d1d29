// Stand-in for the Facebook Android SDK (FacebookSdk): initialisation; keeps the application id.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context context;
    private static String applicationId;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context ctx) {
        context = ctx;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
