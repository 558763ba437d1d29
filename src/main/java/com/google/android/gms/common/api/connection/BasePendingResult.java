package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.api.a.bq;
import com.google.android.gms.common.api.a.bs;

import android.os.Looper;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public abstract class BasePendingResult<R extends com.google.android.gms.common.api.ApiResult> extends com.google.android.gms.common.api.AbstractPendingResult<R>
{

    private final Object bgL = new Object();
    /**
     * Count 1, opened once by c(R); UI() reads it without taking bgL.
     */
    private final CountDownLatch zzfd = new CountDownLatch(1);
    private final ArrayList<com.google.android.gms.common.api.StatusListener> bgO;
    private final AtomicReference<bs> bgQ;
    private final WeakReference<com.google.android.gms.common.api.GoogleApiClient> bgN;
    private final CallbackHandler<R> bgM;
    private boolean bgW;
    private com.google.android.gms.common.api.ResultCallback<? super R> bgP;
    private volatile bq<R> bgV;
    private Status bgS;
    private volatile boolean beW;
    private boolean bgT;
    private boolean beY;
    private android.os.CancellationSignal bgU;
    private ResultFinalizer bgX;
    R bgR;
    static final ThreadLocal<Boolean> bgK = new BooleanThreadLocal();

    /**
     * With no client, bgN.get() is always null, so UJ() always cancels.
     */
    @Deprecated
    BasePendingResult() {
        this.bgO = new ArrayList();
        this.bgQ = new AtomicReference();
        this.bgW = false;
        this.bgM = new CallbackHandler<R>(Looper.getMainLooper());
        this.bgN = new WeakReference<com.google.android.gms.common.api.GoogleApiClient>(null);
    }

    protected BasePendingResult(com.google.android.gms.common.api.GoogleApiClient client) {
        this.bgO = new ArrayList();
        this.bgQ = new AtomicReference();
        this.bgW = false;
        // A null client falls back to the main looper for callback delivery.
        Looper looper = client != null ? client.getLooper() : Looper.getMainLooper();
        this.bgM = new CallbackHandler<R>(looper);
        this.bgN = new WeakReference<com.google.android.gms.common.api.GoogleApiClient>(client);
    }

    /**
     * Hands the result out exactly once. Clearing bgR and bgP and setting beW under bgL makes a
     * second call fail the consumed check. getAndSet lets the listener run at most once, outside
     * the lock.
     */
    private final R UL() {
        com.google.android.gms.common.api.ApiResult result;
        synchronized(this.bgL) {
            Preconditions.checkState(!this.beW, "Result has already been consumed.");
            Preconditions.checkState(this.UI(), "Result is not ready.");
            result = this.bgR;
            this.bgR = null;
            this.bgP = null;
            this.beW = true;
        }

        bs listener = this.bgQ.getAndSet(null);
        if(listener != null) {
            listener.a(this);
        }

        return (R) result;
    }

    /**
     * Caller holds bgL. The latch opens before the status is read, so UI() is already true. A
     * cancelled result never reaches bgP. With a callback, the queued what-2 message is dropped
     * first so it cannot also fail this result.
     */
    private final void c(R result) {
        this.bgR = result;
        this.bgU = null;
        this.zzfd.countDown();
        this.bgS = this.bgR.getStatus();
        if(this.bgT) {
            this.bgP = null;
        } else if(this.bgP == null) {
            if(this.bgR instanceof com.google.android.gms.common.api.Releasable) {
                // releases the result on finalization if nobody claims it
                this.bgX = new ResultFinalizer(this, (byte) 0);
            }
        } else {
            this.bgM.removeMessages(2);
            this.bgM.a(this.bgP, this.UL());
        }

        // Each StatusListener is notified once, then the list is emptied.
        ArrayList<com.google.android.gms.common.api.StatusListener> listeners = this.bgO;
        int size = listeners.size();

        for (int index = 0; index < size; ++index) {
            Object listener = listeners.get(index);
            ((com.google.android.gms.common.api.StatusListener)listener).onComplete();
        }

        this.bgO.clear();
    }

    /**
     * Only Releasable results are released, and a RuntimeException during release is swallowed.
     */
    public static void d(com.google.android.gms.common.api.ApiResult result) {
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
        synchronized (this.bgL) {
            return this.bgT;
        }
    }

    @Override
    public final Integer getCallId() {
        return null;
    }

    protected abstract R c(Status status);

    public final boolean UI() {
        long count = this.zzfd.getCount();
        return count == 0L;
    }

    /**
     * Cancels when the client is gone or bgW was never set; returns whether cancelled.
     */
    public final boolean UJ() {
        synchronized (this.bgL) {
            if (this.bgN.get() == null || !this.bgW) {
                this.cancel();
            }
            return this.isCanceled();
        }
    }

    /**
     * Once bgW is true it stays true; otherwise the calling thread's bgK value decides.
     */
    public final void UK() {
        boolean threadFlag = this.bgW ? true : ((Boolean) bgK.get()).booleanValue();
        this.bgW |= threadFlag;
    }

    public final void a(bs listener) {
        this.bgQ.set(listener);
    }

    /**
     * Null clears the callback. If cancelled, the callback is ignored. If the result is ready, it
     * is consumed now and posted to the looper; otherwise it is stored for c(R).
     */
    @Override
    public final void a(com.google.android.gms.common.api.ResultCallback<? super R> callback) {
        synchronized (this.bgL) {
            if (callback == null) {
                this.bgP = null;
            } else {
                Preconditions.checkState(!this.beW, "Result has already been consumed.");
                bq<R> chained = this.bgV;
                Preconditions.checkState(true, "Cannot set callbacks if then() has been called.");
                if (!this.isCanceled()) {
                    if (this.UI()) {
                        this.bgM.a(callback, this.UL());
                    } else {
                        this.bgP = callback;
                    }
                }
            }

        }
    }

    /**
     * A no-op once a result exists. beY is set only after the failure result has gone through
     * b(R).
     */
    public final void b(Status status) {
        synchronized (this.bgL) {
            if (!this.UI()) {
                this.b(this.c(status));
                this.beY = true;
            }
        }
    }

    /**
     * After a failure status or cancel, a late result is released instead of stored.
     */
    public final void b(R result) {
        synchronized (this.bgL) {
            if (!this.beY && !this.bgT) {
                Preconditions.checkState(!this.UI(), "Results have already been set");
                Preconditions.checkState(!this.beW, "Result has already been consumed");
                this.c(result);
            } else {
                d(result);
            }
        }
    }

    /**
     * Releases any held result, then sets bgT before c(R) so the callback is dropped; a no-op once
     * consumed.
     */
    @Override
    public final void cancel() {
        synchronized (this.bgL) {
            if (!this.bgT && !this.beW) {
                d(this.bgR);
                this.bgT = true;
                R canceled = this.c(Status.RESULT_CANCELED);
                this.c(canceled);
            }
        }
    }
}
