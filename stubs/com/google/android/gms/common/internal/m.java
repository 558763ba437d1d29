// Stand-in for Google Play services (m): sign-out callbacks
package com.google.android.gms.common.internal;

public interface m {
    /** sign-out finished */
    void Vr();
}
