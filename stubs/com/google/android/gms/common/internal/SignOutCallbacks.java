// Stand-in for Google Play services (SignOutCallbacks): sign-out callbacks
package com.google.android.gms.common.internal;

public interface SignOutCallbacks {
    /** sign-out finished */
    void onSignOutComplete();
}
