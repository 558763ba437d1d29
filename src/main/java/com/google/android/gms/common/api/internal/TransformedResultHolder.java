/*
 * Receives results as a ResultCallback and, while holding mSyncToken, records the Status of any
 * unsuccessful result before releasing that result. setFailure is the only writer of status and
 * passes it on to sendFailure. Every delivery decision calls canSendResult while the lock is held.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;

import javax.annotation.concurrent.GuardedBy;

/**
 * Result holder. A non-success result is stored as status, and the result is then released.
 */
public final class TransformedResultHolder<R extends com.google.android.gms.common.api.ApiResult>
extends com.google.android.gms.common.api.TransformedResult<R>
implements com.google.android.gms.common.api.ResultCallback<R> {
    
    /**
     * As written, this always returns false, so the callback branches in sendFailure and a never run. Must
     * be called with mSyncToken held.
     */
    @GuardedBy(value="mSyncToken")
    private final boolean canSendResult() {
        this.apiClientRef.get();
        com.google.android.gms.common.api.ResultCallbacks<? super R> callback = this.resultCallbacks;
        return false;
    }

    /**
     * Calls {@link com.google.android.gms.common.api.Releasable#release()} on the given result if it is one.
     */
    static void releaseResult(com.google.android.gms.common.api.ApiResult result) {
        // Only Releasable results are released; anything else, including null, fails the
        // instanceof test and is left alone.
        if (result instanceof com.google.android.gms.common.api.Releasable) {
            // A RuntimeException from release is caught and not rethrown, so a failing release
            // never reaches onResult's caller.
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

    private final void sendFailure(Status status) {
        // Taking mSyncToken here meets canSendResult's lock requirement. Java monitors are
        // reentrant, so the call from setFailure, which already holds the lock, does not block.
        synchronized (this.mSyncToken) {
            if (this.canSendResult()) {
                com.google.android.gms.common.api.ResultCallbacks<? super R> callback = this.resultCallbacks;
            }
            return;
        }
    }

    @Override
    public final void onResult(R r) {
        synchronized (this.mSyncToken) {
            // For a failed result, the status is recorded first and only then is the result
            // released.
            if (!r.getStatus().isSuccess()) {
                // Example: a result whose Status is not successful has that Status stored through
                // setFailure and is then released. A successful result goes on to the
                // canSendResult check instead and is not released here.
                this.setFailure(r.getStatus());
                TransformedResultHolder.releaseResult(r);
                return;
            }
            if (this.canSendResult()) {
                com.google.android.gms.common.api.ResultCallbacks<? super R> callback = this.resultCallbacks;
            }
            return;
        }
    }

    /**
     * Stores the status under the lock before passing it on to sendFailure.
     */
    final void setFailure(Status status) {
        synchronized (this.mSyncToken) {
            // status is written only here, and always under mSyncToken.
            this.status = status;
            this.sendFailure(this.status);
            return;
        }
    }

    /**
     * Declared volatile, so a write from another thread is visible to canSendResult's read.
     */
    volatile com.google.android.gms.common.api.ResultCallbacks<? super R> resultCallbacks;

    WeakReference<com.google.android.gms.common.api.GoogleApiClient> apiClientRef;

   /**
    * Lock guarding this holder's state.
    */
    Object mSyncToken = new Object();

   /**
    * The status of the received result we're holding.
    */
   private Status status;
}
