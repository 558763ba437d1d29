// Stand-in for Google Play services (QueuedApiCall): a call queued on an API client
package com.google.android.gms.common.api.internal;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public abstract class QueuedApiCall {
    public final int type;

    public QueuedApiCall(int type) {
        this.type = type;
    }

    /** the status of a failed remote call */
    static Status statusOf(RemoteException e) {
        return new Status(19, e.getClass().getSimpleName() + ": " + e.getLocalizedMessage());
    }

    /** run on the client */
    public abstract void run(ManagedApiClient<?> client) throws DeadObjectException;

    /** track with the connection tracker */
    public abstract void attachTracker(PendingTaskTracker tracker, boolean success);

    public abstract void failWithException(RuntimeException e);

    /** fail with the status */
    public abstract void failWithStatus(com.google.android.gms.common.api.Status status);
}
