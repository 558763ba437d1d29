/*
 * Holds a coordinator and one response, so the response can be queued on a Handler and handled
 * later by the coordinator's static method.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.signin.internal.SignInResponse;

/**
 * Runs the handling of a SignInResponse on the handler thread, through handleSignInResponse.
 */
final class SignInResponseRunnable implements Runnable {

    SignInResponseRunnable(SignInCoordinator signInClient, SignInResponse response) {
        coordinator = signInClient;
        this.response = response;
    }

    @Override
    public final void run() {
        // Only delegates; all outcome logic, including the final disconnect, lives in
        // handleSignInResponse.
        SignInCoordinator.handleSignInResponse(coordinator, response);
    }

    private final SignInCoordinator coordinator;
    private final SignInResponse response;
}
