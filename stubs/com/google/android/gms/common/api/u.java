// Stand-in for Google Play services (u): a status listener of a pending result
package com.google.android.gms.common.api;

public interface u {
    /** the result has been set */
    void UD();
}
