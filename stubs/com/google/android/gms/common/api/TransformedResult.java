// Stand-in for Google Play services (TransformedResult): a transformed result
package com.google.android.gms.common.api;

/**
 * This stub declares no methods, unlike the library's TransformedResult, which has then and
 * andFinally.
 */
public abstract class TransformedResult<R extends ApiResult> {
}
