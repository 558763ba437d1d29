// Stand-in for Google Play services (aq): a call queued on an API client
package com.google.android.gms.common.api.internal;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public abstract class aq {
    public final int type;

    public aq(int type) {
        this.type = type;
    }

    /** the status of a failed remote call */
    static Status access$2300(RemoteException e) {
        return new Status(19, e.getClass().getSimpleName() + ": " + e.getLocalizedMessage());
    }

    /** run on the client */
    public abstract void a(ManagedApiClient<?> client) throws DeadObjectException;

    /** track with the connection tracker */
    public abstract void a(w tracker, boolean success);

    public abstract void b(RuntimeException e);

    /** fail with the status */
    public abstract void e(com.google.android.gms.common.api.Status status);
}
