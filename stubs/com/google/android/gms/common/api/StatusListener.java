// Stand-in for Google Play services (StatusListener): a status listener of a pending result
package com.google.android.gms.common.api;

public interface StatusListener {
    /** the result has been set */
    void onComplete();
}
