// Stand-in for Google Play services (ClientConnectionFailedListener): a connection-failed listener
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public interface ClientConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
}
