package com.google.android.gms.common.api.a;

import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;

import javax.annotation.concurrent.GuardedBy;

/**
 * Result holder. A non-success result is stored as bjm, and the result is then released.
 */
public final class bq<R extends com.google.android.gms.common.api.ApiResult>
extends com.google.android.gms.common.api.TransformedResult<R>
implements com.google.android.gms.common.api.ResultCallback<R> {
    
    /**
     * As written, this always returns false, so the callback branches in g and a never run. Must
     * be called with bgL held.
     */
    @GuardedBy(value="mSyncToken")
    private final boolean Vt() {
        this.bgN.get();
        com.google.android.gms.common.api.ResultCallbacks<? super R> callback = this.bjl;
        return false;
    }

    /**
     * Calls {@link com.google.android.gms.common.api.Releasable#release()} on the given result if it is one.
     */
    static void d(com.google.android.gms.common.api.ApiResult result) {
        if (result instanceof com.google.android.gms.common.api.Releasable) {
            try {
                ((com.google.android.gms.common.api.Releasable)result).release();
            } catch (RuntimeException runtimeException) {
                String string = String.valueOf(result);
                int i = String.valueOf(string).length() + 18;
                new StringBuilder(i).append("Unable to release ").append(string);
            }
            return;
        }
    }

    private final void g(Status status) {
        synchronized (this.bgL) {
            if (this.Vt()) {
                com.google.android.gms.common.api.ResultCallbacks<? super R> callback = this.bjl;
            }
            return;
        }
    }

    @Override
    public final void onResult(R r) {
        synchronized (this.bgL) {
            // For a failed result, the status is recorded first and only then is the result
            // released.
            if (!r.getStatus().Uc()) {
                this.f(r.getStatus());
                bq.d(r);
                return;
            }
            if (this.Vt()) {
                com.google.android.gms.common.api.ResultCallbacks<? super R> callback = this.bjl;
            }
            return;
        }
    }

    /**
     * Stores the status under the lock before passing it on to g.
     */
    final void f(Status status) {
        synchronized (this.bgL) {
            this.bjm = status;
            this.g(this.bjm);
            return;
        }
    }

    volatile com.google.android.gms.common.api.ResultCallbacks<? super R> bjl;

    WeakReference<com.google.android.gms.common.api.GoogleApiClient> bgN;

   /**
    * Lock guarding this holder's state.
    */
    Object bgL = new Object();

   /**
    * The status of the received result we're holding.
    */
   private Status bjm;
}
