// Stand-in for Google Play services (d): an API call implementation
package com.google.android.gms.common.api.a;

public abstract class d<R extends com.google.android.gms.common.api.ApiResult, A extends com.google.android.gms.common.api.BaseClient> {
}
