package com.google.android.gms.common.api.connection;

/**
 * Keeps f reachable and releases whatever f.bgR holds when finalized.
 */
final class h {
    private final f bgX;

    private h(f pendingResult) {
        this.bgX = pendingResult;
    }

    h(f pendingResult, byte b) {
        this(pendingResult);
    }

    @Override
    protected final void finalize() throws Throwable {
        f.d(this.bgX.bgR);
        super.finalize();
    }
}
