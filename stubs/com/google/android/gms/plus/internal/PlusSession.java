// Stand-in for Google Play services (PlusSession): a Plus session
package com.google.android.gms.plus.internal;

public final class PlusSession {
    final String packageName;

    public PlusSession(String accountName, String[] scopes, String[] visibleActivities, String[] requiredFeatures, String packageName, String callingPackage, PlusCommonExtras extras) {
        this.packageName = packageName;
    }
}
