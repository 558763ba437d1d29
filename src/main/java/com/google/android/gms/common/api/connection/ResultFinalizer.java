/*
 * Finalizer-based cleanup: BasePendingResult creates one when a Releasable result arrives with no
 * callback and keeps the only reference, so collecting both triggers the release.
 */
package com.google.android.gms.common.api.connection;

/**
 * Keeps BasePendingResult reachable and releases whatever BasePendingResult.result holds when finalized.
 */
final class ResultFinalizer {
    private final BasePendingResult pendingResult;

    private ResultFinalizer(BasePendingResult pendingResult) {
        this.pendingResult = pendingResult;
    }

    ResultFinalizer(BasePendingResult pendingResult, byte b) {
        this(pendingResult);
    }

    @Override
    protected final void finalize() throws Throwable {
        BasePendingResult.releaseResult(this.pendingResult.result);
        super.finalize();
    }
}
