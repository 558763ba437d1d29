// Stand-in for Google Play services (z): a result callback with failure handling
package com.google.android.gms.common.api;

public interface z<R extends ApiResult> {
}
