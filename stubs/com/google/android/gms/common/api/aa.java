// Stand-in for Google Play services (aa): a transformed result
package com.google.android.gms.common.api;

public abstract class aa<R extends ApiResult> {
}
