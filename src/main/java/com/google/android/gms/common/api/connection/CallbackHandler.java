/*
 * Message what 1 carries a callback and result pair built by sendResultCallback, and what 2
 * carries a BasePendingResult to time out. Both are handled on the looper passed in, or on the
 * main looper by default.
 */
package com.google.android.gms.common.api.connection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.google.android.gms.common.api.Status;

/**
 * Runs result callbacks and timeouts for BasePendingResult on the given looper.
 */
public final class CallbackHandler<R extends com.google.android.gms.common.api.ApiResult> extends Handler {
    public CallbackHandler() {
        this(Looper.getMainLooper());
    }

    public CallbackHandler(Looper looper) {
        super(looper);
    }

    public final void sendResultCallback(com.google.android.gms.common.api.ResultCallback<? super R> callback, R result) {
        // The Pair keeps callback and result together in msg.obj; case 1 unpacks them in that
        // order.
        sendMessage(obtainMessage(1, new Pair(callback, result)));
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                Pair pair = (Pair) msg.obj;
                com.google.android.gms.common.api.ResultCallback callback = (com.google.android.gms.common.api.ResultCallback) pair.first;
                com.google.android.gms.common.api.ApiResult result = (com.google.android.gms.common.api.ApiResult) pair.second;
                // If onResult throws, the result is released before the exception propagates, so a
                // failing callback cannot leave a Releasable result held.
                try {
                    callback.onResult(result);
                    return;
                } catch (RuntimeException e) {
                    BasePendingResult.releaseResult(result);
                    throw e;
                }
            }
            // Fails the BasePendingResult with Status.RESULT_TIMEOUT; BasePendingResult.deliverResult(R) removes this message once a result arrives.
            case 2: {
                ((BasePendingResult) msg.obj).forceFailureUnlessReady(Status.RESULT_TIMEOUT);
                return;
            }
            // Unknown what values are otherwise ignored and do not throw.
            default: {
                int what = msg.what;
                new StringBuilder(45).append("Don't know how to handle message: ").append(what);
                new Exception();
                return;
            }
        }
    }
}
