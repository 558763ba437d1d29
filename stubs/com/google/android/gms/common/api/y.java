// Stand-in for Google Play services (y): a result callback
package com.google.android.gms.common.api;

public interface y<R extends ApiResult> {
    void a(R result);
}
