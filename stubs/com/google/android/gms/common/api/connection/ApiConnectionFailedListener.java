// Stand-in for Google Play services (ApiConnectionFailedListener): the failure of one API of a connection
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiDescriptor;

public interface ApiConnectionFailedListener {
    void onApiConnectionFailed(ConnectionResult result, ApiDescriptor<?> api, boolean optional);
}
