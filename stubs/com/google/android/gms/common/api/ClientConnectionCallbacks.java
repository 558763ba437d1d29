// Stand-in for Google Play services (ClientConnectionCallbacks): connection callbacks
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface ClientConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
}
