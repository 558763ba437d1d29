// Stand-in for Google Play services (zzn): a Plus session
package com.google.android.gms.plus.internal;

public final class zzn {
    final String accountName;
    final String[] scopes;
    final String[] visibleActivities;
    final String[] requiredFeatures;
    final String packageName;
    final String callingPackage;
    final PlusCommonExtras extras;

    public zzn(String accountName, String[] scopes, String[] visibleActivities, String[] requiredFeatures, String packageName, String callingPackage, PlusCommonExtras extras) {
        this.accountName = accountName;
        this.scopes = scopes;
        this.visibleActivities = visibleActivities;
        this.requiredFeatures = requiredFeatures;
        this.packageName = packageName;
        this.callingPackage = callingPackage;
        this.extras = extras;
    }
}
