/*
 * Subclasses supply execute, and run turns whatever execute throws into a failure of the shared
 * completer. Nothing here sets a successful result, so completing the task on success is left to
 * execute or to code it starts.
 */
package com.google.android.gms.common.api.internal;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/**
 * Task-based call that routes each outcome into the completer. It passes 4 to the superclass
 * and ignores its own int argument.
 */
abstract class TaskCompletingCall<T> extends QueuedApiCall {

    public TaskCompletingCall(int i, com.google.android.gms.tasks.TaskCompletionSource<T> completer) {
        super(4);

        this.completer = completer;
    }

    /**
     * A DeadObjectException fails the task and is also rethrown. Other RemoteExceptions only fail
     * it, and runtime errors go to failWithException.
     */
    @Override
    public final void run(ManagedApiClient<?> apiClientImpl) throws DeadObjectException {

        try {
            // This dead branch never runs; it only lets the compiler accept the
            // DeadObjectException catch.
            if (false) {
                throw (DeadObjectException) null;
            }
        	this.execute(apiClientImpl);
        } catch (DeadObjectException doe) {
            this.failWithStatus(QueuedApiCall.statusOf(doe));
            // The exception is rethrown after the task is failed, so the caller of run still sees
            // the DeadObjectException that run declares.
            throw doe;
        } catch (RemoteException re) {
            this.failWithStatus(QueuedApiCall.statusOf(re));
        } catch (RuntimeException re1) {
            this.failWithException(re1);
        }
    }

    @Override
    public void attachTracker(PendingTaskTracker connectionTracker, boolean success) {
    }

    protected abstract void execute(ManagedApiClient<?> clientImpl);

    @Override
    public void failWithException(RuntimeException runtimeException) {
        // Setting an exception on a source that is already complete throws. So if execute
        // completed the task and then threw, this call would throw again.
        this.completer.setException(runtimeException);
    }

    @Override
    public void failWithStatus(Status status) {
        // A failed status is wrapped in m and sets the task's exception.
        this.completer.setException(new com.google.android.gms.common.api.StatusException(status));
    }

    /**
     * Protected and final, so subclasses complete the same task that run fails.
     */
    protected final com.google.android.gms.tasks.TaskCompletionSource<T> completer;
}
