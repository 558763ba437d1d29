/*
 * One receiver covers all three outcomes of a connection, so a single object can track whether it
 * ended connected, suspended or failed.
 */
package com.google.android.gms.common.api.internal;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Callbacks for connect with a hint bundle, suspension with a cause, and failure.
 */
public interface ConnectionCallbacksReceiver {

    void onConnected(Bundle hint);

    void onConnectionSuspended(int cause, boolean rethrowTransientExceptions);
    
    void onConnectionFailed(ConnectionResult result);
}
