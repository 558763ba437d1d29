// Stand-in for Google Play services (ApiResult): the result of an API call
package com.google.android.gms.common.api;

public interface ApiResult extends Result {
    Status getStatus();
}
