// Stand-in for the Facebook Android SDK (FacebookSdk): initialisation.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * Does nothing, unlike the SDK.
     */
    public static void sdkInitialize(Context ctx) {
    }

    public static void setApplicationId(String id) {
    }
}
