package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;

/**
 * Reports ConnectionResult code 4 to the sign-in callbacks; used when no scopes were requested.
 */
final class bk implements Runnable {

    bk(bj signInClient) {
        bji = signInClient;
    }

    @Override
    public final void run() {
        bji.bjh.f(new ConnectionResult(4));
    }

    private final bj bji;
}
