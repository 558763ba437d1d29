package com.google.android.gms.common.api.a;

/**
 * Callback whose onSignOutComplete hops onto the host's handler before acting, so the work runs on that thread.
 */
final class bb
implements com.google.android.gms.common.internal.SignOutCallbacks {

    bb(j apiClientImpl) {
        biU = apiClientImpl;
    }

    /**
     * Posts a {@link bc} to the host's handler.
     */
    @Override
    public final void onSignOutComplete() {
        biU.bhy.handler.post(new bc(this));
    }

    final j biU;
}
