package com.google.android.gms.common.api.internal;

import com.google.android.gms.signin.internal.SignInResponse;

/**
 * Runs the handling of a SignInResponse on the handler thread, through access$2800.
 */
final class bm implements Runnable {

    bm(bj signInClient, SignInResponse response) {
        bji = signInClient;
        this.bis = response;
    }

    @Override
    public final void run() {
        bj.access$2800(bji, bis);
    }

    private final bj bji;
    private final SignInResponse bis;
}
