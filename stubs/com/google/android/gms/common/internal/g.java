// Stand-in for Google Play services (g): connection progress callbacks
package com.google.android.gms.common.internal;

import com.google.android.gms.common.ConnectionResult;

public interface g {
    /** the outcome of a connection attempt */
    void e(ConnectionResult result);
}
