// Stand-in for Google Play services (ResultCallbacks): a result callback with failure handling
package com.google.android.gms.common.api;

/**
 * This stub is an empty interface, unlike the library's ResultCallbacks, an abstract class with
 * onSuccess and onFailure.
 */
public interface ResultCallbacks<R extends ApiResult> {
}
