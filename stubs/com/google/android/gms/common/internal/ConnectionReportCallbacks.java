// Stand-in for Google Play services (ConnectionReportCallbacks): the report of a connection attempt
package com.google.android.gms.common.internal;

import com.google.android.gms.common.ConnectionResult;

public interface ConnectionReportCallbacks {
    void onReportResult(ConnectionResult result);
}
