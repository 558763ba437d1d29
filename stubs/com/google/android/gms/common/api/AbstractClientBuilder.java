// Stand-in for Google Play services (AbstractClientBuilder): the builder of an API client
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

public abstract class AbstractClientBuilder<T extends ApiClient, O> {
    /** builds the API's client */
    public abstract T buildClient(Context context, Looper looper, com.google.android.gms.common.internal.ClientSettings settings, O options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener);

    public int getPriority() { return Integer.MAX_VALUE; }
}
