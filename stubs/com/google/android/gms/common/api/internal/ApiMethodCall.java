// Stand-in for Google Play services (ApiMethodCall): an API call implementation
package com.google.android.gms.common.api.internal;

public abstract class ApiMethodCall<R extends com.google.android.gms.common.api.ApiResult, A extends com.google.android.gms.common.api.BaseClient> {
}
