// Stand-in for Google Play services (Releasable): a releasable result
package com.google.android.gms.common.api;

public interface Releasable {
    /** release */
    void release();
}
