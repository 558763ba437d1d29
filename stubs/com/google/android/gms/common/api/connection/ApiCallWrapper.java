// Stand-in for Google Play services (ApiCallWrapper): an API call on a client
package com.google.android.gms.common.api.connection;

import android.os.DeadObjectException;

import com.google.android.gms.common.api.ApiClientKey;
import com.google.android.gms.common.api.ApiResult;
import com.google.android.gms.common.api.BaseClient;
import com.google.android.gms.common.api.Status;

public abstract class ApiCallWrapper<R extends ApiResult, A extends BaseClient> {
    /** the key of the client the call runs on */
    public final ApiClientKey<A> key;

    protected ApiCallWrapper(ApiClientKey<A> key) {
        this.key = key;
    }

    public abstract void setFailedResult(Status status);

    public abstract void run(BaseClient client) throws DeadObjectException;
}
