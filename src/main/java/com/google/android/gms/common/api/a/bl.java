package com.google.android.gms.common.api.a;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/**
 * Task-based call that routes each outcome into the completer bjj. It passes 4 to the superclass
 * and ignores its own int argument.
 */
abstract class bl<T> extends aq {

    public bl(int i, com.google.android.gms.tasks.TaskCompletionSource<T> completer) {
        super(4);

        this.bjj = completer;
    }

    /**
     * A DeadObjectException fails the task and is also rethrown. Other RemoteExceptions only fail
     * it, and runtime errors go to b.
     */
    @Override
    public final void a(j<?> apiClientImpl) throws DeadObjectException {

        try {
            // This dead branch never runs; it only lets the compiler accept the
            // DeadObjectException catch.
            if (false) {
                throw (DeadObjectException) null;
            }
        	this.b(apiClientImpl);
        } catch (DeadObjectException doe) {
            this.e(aq.access$2300(doe));
            throw doe;
        } catch (RemoteException re) {
            this.e(aq.access$2300(re));
        } catch (RuntimeException re1) {
            this.b(re1);
        }
    }

    @Override
    public void a(w connectionTracker, boolean success) {
    }

    protected abstract void b(j<?> clientImpl);

    @Override
    public void b(RuntimeException runtimeException) {
        this.bjj.setException(runtimeException);
    }

    @Override
    public void e(Status status) {
        // A failed status is wrapped in m and sets the task's exception.
        this.bjj.setException(new com.google.android.gms.common.api.StatusException(status));
    }

    protected final com.google.android.gms.tasks.TaskCompletionSource<T> bjj;
}
