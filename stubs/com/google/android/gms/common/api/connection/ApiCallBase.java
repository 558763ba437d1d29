// Stand-in for Google Play services (ApiCallBase): a call queued on an API client
package com.google.android.gms.common.api.connection;

import android.os.DeadObjectException;

import com.google.android.gms.common.api.Status;

public abstract class ApiCallBase {
    /** tracks the call's result with the tracker */
    public abstract void attachTracker(ConnectionTracker tracker, boolean connected);

    public abstract void run(ApiClientImpl<?> client) throws DeadObjectException;

    public abstract void failWithException(Exception e);

    public abstract void failWithStatus(Status status);
}
