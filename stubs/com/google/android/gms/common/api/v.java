// Stand-in for Google Play services (v): a releasable result
package com.google.android.gms.common.api;

public interface v {
    /** release */
    void UE();
}
