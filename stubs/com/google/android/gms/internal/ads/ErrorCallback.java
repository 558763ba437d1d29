// Stand-in for Google Play services (internal.ads.ErrorCallback): the ads SDK's error callback.
package com.google.android.gms.internal.ads;

public interface ErrorCallback {
    void onError(Throwable error, String message);
}
