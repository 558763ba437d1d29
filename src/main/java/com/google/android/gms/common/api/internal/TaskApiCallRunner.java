/*
 * Wraps one task-style API call for the call queue. The constructor keeps the call, the
 * TaskCompletionSource that owns its Task, and a StatusExceptionFactory. Either failure path ends
 * that Task with an exception; a Status is first turned into an exception by the factory.
 * attachTracker records the completer in a tracker and leaves it listening for the Task's
 * completion.
 */
package com.google.android.gms.common.api.internal;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.connection.StatusExceptionFactory;

/**
 * Task-based call that records its completer in the tracker and reports failures through exceptionFactory.
 */
public final class TaskApiCallRunner<ResultT> extends QueuedApiCall {

	@Override
	public final void attachTracker(PendingTaskTracker tracker, boolean success) {
		// One local reference, so the same completer is both stored in the map and given the
		// listener.
		com.google.android.gms.tasks.TaskCompletionSource<ResultT> completer = this.completer;
		// Stores the completer with its flag in the tracker. The PendingTaskRemover attached to the task is added
		// alongside it.
		tracker.pendingTasks.put(completer, Boolean.valueOf(success));
		completer.task.addOnCompleteListener(new PendingTaskRemover(tracker, completer));
	}

    @Override
    public final void run(ManagedApiClient<?> client) {

        try {
            try {
                if (false) {
                    throw (DeadObjectException) null;
                }
                com.google.android.gms.common.api.ApiClient apiClient = client.apiClient;
            } catch (DeadObjectException doe) {
                // DeadObjectException is a RemoteException, so it must be caught first; this way
                // it leaves run instead of being turned into a failed Status.
                throw doe;
            } catch (RemoteException re) {
                // Any other RemoteException becomes a Status through statusOf and then an
                // exception through exceptionFactory.
                this.failWithStatus(QueuedApiCall.statusOf(re));
            } catch (RuntimeException re1) {
                this.failWithException(re1);
            }
        } catch (Throwable undeclared) {
            // The outer catch sends every throwable through rethrow$, so a checked one such as
            // DeadObjectException can leave run, which declares none.
            throw rethrow$(undeclared);
        }
    }

    @Override
    public final void failWithException(RuntimeException runtimeException) {
        // TaskCompletionSource.setException throws IllegalStateException when the Task is already
        // complete, so each runner can fail at most once.
        this.completer.setException(runtimeException);
    }

    @Override
    public final void failWithStatus(Status status) {
        // The status is turned into an exception by exceptionFactory.
        this.completer.setException(this.exceptionFactory.getException(status));
    }

    protected TaskApiCallRunner(TaskApiMethod<com.google.android.gms.common.api.BaseClient, ResultT> taskCall, com.google.android.gms.tasks.TaskCompletionSource<ResultT> completer, StatusExceptionFactory exceptionFactory) {
        super(0);
        this.taskCall = taskCall;
        this.completer = completer;
        this.exceptionFactory = exceptionFactory;
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, so the throwable is thrown unchanged and never
        // causes a ClassCastException. The RuntimeException return type only lets callers write
        // "throw rethrow$(...)".
        throw (T) thrown;
    }

    private com.google.android.gms.tasks.TaskCompletionSource<ResultT> completer;
    TaskApiMethod<com.google.android.gms.common.api.BaseClient, ResultT> taskCall;
    private StatusExceptionFactory exceptionFactory;
}
