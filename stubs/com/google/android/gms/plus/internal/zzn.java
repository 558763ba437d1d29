// Stand-in for Google Play services (zzn): a Plus session
package com.google.android.gms.plus.internal;

public final class zzn {
    final String packageName;

    public zzn(String accountName, String[] scopes, String[] visibleActivities, String[] requiredFeatures, String packageName, String callingPackage, PlusCommonExtras extras) {
        this.packageName = packageName;
    }
}
