package com.google.android.gms.common.api.internal;

import com.google.android.gms.signin.internal.SignInResponse;

/**
 * Runs the handling of a SignInResponse on the handler thread, through access$2800.
 */
final class bm implements Runnable {

    bm(bj signInClient, SignInResponse response) {
        bji = signInClient;
        this.response = response;
    }

    @Override
    public final void run() {
        bj.access$2800(bji, response);
    }

    private final bj bji;
    private final SignInResponse response;
}
