package com.google.android.gms.common.api.connection;

/**
 * Keeps BasePendingResult reachable and releases whatever BasePendingResult.bgR holds when finalized.
 */
final class ResultFinalizer {
    private final BasePendingResult bgX;

    private ResultFinalizer(BasePendingResult pendingResult) {
        this.bgX = pendingResult;
    }

    ResultFinalizer(BasePendingResult pendingResult, byte b) {
        this(pendingResult);
    }

    @Override
    protected final void finalize() throws Throwable {
        BasePendingResult.d(this.bgX.bgR);
        super.finalize();
    }
}
