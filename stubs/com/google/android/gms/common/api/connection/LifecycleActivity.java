// Stand-in for Google Play services (LifecycleActivity): a lifecycle-bound helper that resolves errors
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.ConnectionResult;

public abstract class LifecycleActivity {

    protected LifecycleActivity(LifecycleFragment fragment) {
    }

    protected abstract void onResolutionSucceeded();

    protected abstract void onResolutionFailed(ConnectionResult result, int clientId);

    public void onStart() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    /** an error to resolve */
    public final void onConnectionError(ConnectionResult result, int clientId) {
        onResolutionFailed(result, clientId);
    }
}
