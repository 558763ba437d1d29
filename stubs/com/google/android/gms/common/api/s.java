// Stand-in for Google Play services (s): a connection-failed listener
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public interface s {
    /** connection failed */
    void b(ConnectionResult result);
}
