// Stand-in for Google Play services (internal.ads.l): the ads SDK's error callback.
package com.google.android.gms.internal.ads;

public interface l {
    void a(Throwable error, String message);
}
