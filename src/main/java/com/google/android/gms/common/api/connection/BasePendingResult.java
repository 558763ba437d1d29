/*
 * Holds one asynchronous API result behind a one-shot latch and hands it to exactly one consumer.
 * Producers call setResult, forceFailureUnlessReady or cancel, all under syncToken, and each ends
 * in deliverResult. deliverResult opens the latch and records the status. It then either posts the
 * result to a stored ResultCallback through CallbackHandler or, for an unclaimed Releasable,
 * attaches a ResultFinalizer. Consumers register a callback, and the result then leaves through
 * consumeResult, which allows a single hand-out. Subclasses supply createFailedResult, which
 * builds the result delivered on cancel or forced failure.
 */
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.api.internal.TransformedResultHolder;
import com.google.android.gms.common.api.internal.ResultConsumedListener;

import android.os.Looper;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public abstract class BasePendingResult<R extends com.google.android.gms.common.api.ApiResult> extends com.google.android.gms.common.api.AbstractPendingResult<R>
{

    /**
     * Monitor guarding result, callback and the cancel and consume flags; setResult, cancel,
     * setResultCallback, forceFailureUnlessReady and cancelIfNotInChain all take it.
     */
    private final Object syncToken = new Object();
    /**
     * Count 1, opened once by deliverResult(R); isReady() reads it without taking syncToken.
     */
    private final CountDownLatch latch = new CountDownLatch(1);
    private final ArrayList<CompletionCallback> statusListeners;
    /**
     * setResultConsumedListener replaces any earlier listener without taking syncToken, so only
     * the last one set before consumption fires.
     */
    private final AtomicReference<ResultConsumedListener> consumedListener;
    /**
     * Weak, so this pending result does not keep the client alive; cancelIfNotInChain treats a
     * cleared reference as a reason to cancel.
     */
    private final WeakReference<com.google.android.gms.common.api.GoogleApiClient> clientRef;
    /**
     * Bound to the client's looper, so result callbacks and what-2 timeout messages run on that
     * thread, not on the caller's.
     */
    private final CallbackHandler<R> handler;
    /**
     * Set only by markInChainIfTransformRunning after construction, and never cleared; while it is
     * false, cancelIfNotInChain cancels.
     */
    private boolean inChain;
    private com.google.android.gms.common.api.ResultCallback<? super R> resultCallback;
    private volatile TransformedResultHolder<R> transform;
    private Status status;
    /**
     * Once true it is never reset: later setResult, setResultCallback and consumeResult calls fail
     * their checks, and cancel becomes a no-op.
     */
    private volatile boolean consumed;
    /**
     * Set only by cancel, before the failure result is delivered; after that, setResult releases
     * late results and setResultCallback ignores new callbacks.
     */
    private boolean canceled;
    /**
     * Like canceled, makes every later setResult release its argument instead of storing it.
     */
    private boolean forcedFailure;
    private android.os.CancellationSignal cancelToken;
    /**
     * Referenced only from this object, so ResultFinalizer.finalize runs when this pending result
     * becomes unreachable and releases the unclaimed result.
     */
    private ResultFinalizer finalizer;
    /**
     * Package-private so ResultFinalizer can read it. consumeResult nulls it, so a result that was
     * handed out is never released by the finalizer.
     */
    R result;
    /**
     * Per-thread flag read by markInChainIfTransformRunning; the read is unboxed, so the initial
     * value from BooleanThreadLocal must not be null.
     */
    static final ThreadLocal<Boolean> transformRunning = new BooleanThreadLocal();

    /**
     * With no client, clientRef.get() is always null, so cancelIfNotInChain() always cancels.
     */
    @Deprecated
    BasePendingResult() {
        this.statusListeners = new ArrayList();
        this.consumedListener = new AtomicReference();
        this.inChain = false;
        this.handler = new CallbackHandler<R>(Looper.getMainLooper());
        this.clientRef = new WeakReference<com.google.android.gms.common.api.GoogleApiClient>(null);
    }

    /**
     * The client is held only weakly, and its looper is read once here, so every callback stays on
     * that looper.
     */
    protected BasePendingResult(com.google.android.gms.common.api.GoogleApiClient client) {
        this.statusListeners = new ArrayList();
        this.consumedListener = new AtomicReference();
        this.inChain = false;
        // A null client falls back to the main looper for callback delivery.
        Looper looper = client != null ? client.getLooper() : Looper.getMainLooper();
        this.handler = new CallbackHandler<R>(looper);
        this.clientRef = new WeakReference<com.google.android.gms.common.api.GoogleApiClient>(client);
    }

    /**
     * Hands the result out exactly once. Clearing result and resultCallback and setting consumed under syncToken makes a
     * second call fail the consumed check. getAndSet lets the listener run at most once, outside
     * the lock.
     */
    private final R consumeResult() {
        com.google.android.gms.common.api.ApiResult result;
        synchronized(this.syncToken) {
            // consumed is checked before readiness, so a second call reports consumption even
            // though the latch stays open.
            Preconditions.checkState(!this.consumed, "Result has already been consumed.");
            Preconditions.checkState(this.isReady(), "Result is not ready.");
            result = this.result;
            // Dropping the reference keeps ResultFinalizer from releasing a result that the
            // consumer now owns.
            this.result = null;
            this.resultCallback = null;
            this.consumed = true;
        }

        ResultConsumedListener listener = this.consumedListener.getAndSet(null);
        if(listener != null) {
            listener.onResultConsumed(this);
        }

        return (R) result;
    }

    /**
     * Caller holds syncToken. The latch opens before the status is read, so isReady() is already true. A
     * cancelled result never reaches resultCallback. With a callback, the queued what-2 message is dropped
     * first so it cannot also fail this result.
     */
    private final void deliverResult(R result) {
        this.result = result;
        this.cancelToken = null;
        this.latch.countDown();
        // The status comes from whatever result was passed in, so a cancel records the status of
        // the result built by createFailedResult(Status.RESULT_CANCELED).
        this.status = this.result.getStatus();
        if(this.canceled) {
            this.resultCallback = null;
        } else if(this.resultCallback == null) {
            if(this.result instanceof com.google.android.gms.common.api.Releasable) {
                // releases the result on finalization if nobody claims it
                this.finalizer = new ResultFinalizer(this, (byte) 0);
            }
        } else {
            this.handler.removeMessages(2);
            this.handler.sendResultCallback(this.resultCallback, this.consumeResult());
        }

        // Each CompletionCallback is notified once, then the list is emptied.
        ArrayList<CompletionCallback> listeners = this.statusListeners;
        int size = listeners.size();

        for (int index = 0; index < size; ++index) {
            Object listener = listeners.get(index);
            ((CompletionCallback)listener).onComplete();
        }

        this.statusListeners.clear();
    }

    /**
     * Only Releasable results are released, and a RuntimeException during release is swallowed.
     */
    public static void releaseResult(com.google.android.gms.common.api.ApiResult result) {
        if (result instanceof com.google.android.gms.common.api.Releasable) {
            try {
                ((com.google.android.gms.common.api.Releasable) result).release();
            } catch (RuntimeException e) {
                String text = String.valueOf(result);
                int length = String.valueOf(text).length();
                new StringBuilder(length + 18).append("Unable to release ").append(text);
            }
        }
    }

    @Override
    public final boolean isCanceled() {
        // Takes syncToken; cancelIfNotInChain calls it while already holding the lock, which
        // Java's reentrant monitors allow.
        synchronized (this.syncToken) {
            return this.canceled;
        }
    }

    @Override
    public final Integer getCallId() {
        // Always returns null; no call id is assigned at this level.
        return null;
    }

    /**
     * Called under syncToken by cancel with Status.RESULT_CANCELED and by forceFailureUnlessReady
     * with the caller's status; the result is delivered like a real one, and its getStatus()
     * becomes the recorded status.
     */
    protected abstract R createFailedResult(Status status);

    /**
     * Lock-free: true from the moment deliverResult counts the latch down, even before the result
     * has been handed to a callback.
     */
    public final boolean isReady() {
        long count = this.latch.getCount();
        return count == 0L;
    }

    /**
     * Cancels when the client is gone or inChain was never set; returns whether cancelled.
     */
    public final boolean cancelIfNotInChain() {
        synchronized (this.syncToken) {
            // cancel() does nothing when the result is already cancelled or consumed, so the
            // return value reflects the actual flag, which stays false for a consumed result.
            if (this.clientRef.get() == null || !this.inChain) {
                this.cancel();
            }
            return this.isCanceled();
        }
    }

    /**
     * Once inChain is true it stays true; otherwise the calling thread's transformRunning value decides.
     */
    public final void markInChainIfTransformRunning() {
        // Example: with inChain false and transformRunning true on this thread, threadFlag is true
        // and inChain becomes true. This runs without syncToken.
        boolean threadFlag = this.inChain ? true : ((Boolean) transformRunning.get()).booleanValue();
        this.inChain |= threadFlag;
    }

    public final void setResultConsumedListener(ResultConsumedListener listener) {
        this.consumedListener.set(listener);
    }

    /**
     * Null clears the callback. If cancelled, the callback is ignored. If the result is ready, it
     * is consumed now and posted to the looper; otherwise it is stored for deliverResult(R).
     */
    @Override
    public final void setResultCallback(com.google.android.gms.common.api.ResultCallback<? super R> callback) {
        synchronized (this.syncToken) {
            if (callback == null) {
                this.resultCallback = null;
            } else {
                // consumed is checked first, so setting a callback after the result was handed out
                // throws rather than storing it silently.
                Preconditions.checkState(!this.consumed, "Result has already been consumed.");
                TransformedResultHolder<R> chained = this.transform;
                Preconditions.checkState(true, "Cannot set callbacks if then() has been called.");
                if (!this.isCanceled()) {
                    if (this.isReady()) {
                        // A result delivered before any callback is consumed now, and result is
                        // nulled, so its ResultFinalizer then releases nothing.
                        this.handler.sendResultCallback(callback, this.consumeResult());
                    } else {
                        this.resultCallback = callback;
                    }
                }
            }

        }
    }

    /**
     * A no-op once a result exists. forcedFailure is set only after the failure result has gone through
     * setResult(R).
     */
    public final void forceFailureUnlessReady(Status status) {
        synchronized (this.syncToken) {
            if (!this.isReady()) {
                // Example: a what-2 timeout before any result delivers
                // createFailedResult(RESULT_TIMEOUT); a real setResult arriving afterwards sees
                // forcedFailure and is released.
                this.setResult(this.createFailedResult(status));
                this.forcedFailure = true;
            }
        }
    }

    /**
     * After a failure status or cancel, a late result is released instead of stored.
     */
    public final void setResult(R result) {
        synchronized (this.syncToken) {
            if (!this.forcedFailure && !this.canceled) {
                // Only the first result is accepted; a second setResult without a cancel or forced
                // failure in between throws.
                Preconditions.checkState(!this.isReady(), "Results have already been set");
                Preconditions.checkState(!this.consumed, "Result has already been consumed");
                this.deliverResult(result);
            } else {
                releaseResult(result);
            }
        }
    }

    /**
     * Releases any held result, then sets canceled before deliverResult(R) so the callback is dropped; a no-op once
     * consumed.
     */
    @Override
    public final void cancel() {
        synchronized (this.syncToken) {
            if (!this.canceled && !this.consumed) {
                // If a result was delivered but not yet taken, it is released here and then
                // replaced by the cancelled failure result; before delivery, result is null and
                // releaseResult ignores it.
                releaseResult(this.result);
                this.canceled = true;
                R canceled = this.createFailedResult(Status.RESULT_CANCELED);
                this.deliverResult(canceled);
            }
        }
    }
}
