/*
 * Defers a sign-in failure. When run, the coordinator's callbacks get onSignInFailed with a new
 * ConnectionResult of code 4.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;

/**
 * Reports ConnectionResult code 4 to the sign-in callbacks; used when no scopes were requested.
 */
final class NoScopesFailureRunnable implements Runnable {

    NoScopesFailureRunnable(SignInCoordinator signInClient) {
        coordinator = signInClient;
    }

    @Override
    public final void run() {
        coordinator.callbacks.onSignInFailed(new ConnectionResult(4));
    }

    private final SignInCoordinator coordinator;
}
