package com.google.android.gms.common.api.internal;

/**
 * Callback whose Vr hops onto the host's handler before acting, so the work runs on that thread.
 */
final class bb
implements com.google.android.gms.common.internal.m {

    bb(ManagedApiClient apiClientImpl) {
        biU = apiClientImpl;
    }

    /**
     * Posts a {@link bc} to the host's handler.
     */
    @Override
    public final void Vr() {
        biU.manager.handler.post(new bc(this));
    }

    final ManagedApiClient biU;
}
