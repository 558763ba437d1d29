package com.google.android.gms.common.api.a;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/**
 * Task-based call that records its completer in the tracker and reports failures through bjs.
 */
public final class bt<ResultT> extends aq {

	@Override
	public final void a(w tracker, boolean success) {
		com.google.android.gms.tasks.TaskCompletionSource<ResultT> completer = this.bjj;
		// Stores the completer with its flag in the tracker. The x attached to the task is added
		// alongside it.
		tracker.bhK.put(completer, Boolean.valueOf(success));
		completer.task.addOnCompleteListener(new x(tracker, completer));
	}

    @Override
    public final void a(j<?> client) {

        try {
            // The api client is only read here and never called, so nothing is dispatched.
            try {
                if (false) {
                    throw (DeadObjectException) null;
                }
                com.google.android.gms.common.api.ApiClient apiClient = client.bho;
            } catch (DeadObjectException doe) {
                throw doe;
            } catch (RemoteException re) {
                this.e(aq.access$2300(re));
            } catch (RuntimeException re1) {
                this.b(re1);
            }
        } catch (Throwable undeclared) {
            // Passes checked throwables on without declaring them, through an unchecked generic
            // cast.
            throw rethrow$(undeclared);
        }
    }

    @Override
    public final void b(RuntimeException runtimeException) {
        this.bjj.setException(runtimeException);
    }

    @Override
    public final void e(Status status) {
        // The status is turned into an exception by bjs.
        this.bjj.setException(this.bjs.getException(status));
    }

    protected bt() {
        super(0);
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private com.google.android.gms.tasks.TaskCompletionSource<ResultT> bjj;
    v<com.google.android.gms.common.api.BaseClient, ResultT> bjr;
    private u bjs;
}
