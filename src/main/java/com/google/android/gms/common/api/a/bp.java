package com.google.android.gms.common.api.a;

final class bp
implements Runnable {

    bp (bo lifecycleState, com.google.android.gms.common.api.connection.LifecycleDelegate lifecycleDelegate, String bundleKey) {
        this.bjk = lifecycleState;
        this.bjc = lifecycleDelegate;
        this.bjd = bundleKey;
    }

    @Override
    public final void run() {
        if (this.bjk.bja > 0) {
            this.bjc.onCreate(this.bjk.bjb != null ? this.bjk.bjb.getBundle(this.bjd) : null);
        }
        if (this.bjk.bja >= 2) {
            this.bjc.onStart();
        }
        if (this.bjk.bja >= 3) {
            this.bjc.onResume();
        }
        if (this.bjk.bja >= 4) {
            this.bjc.onStop();
        }
        int i = this.bjk.bja;
    }

    private final bo bjk;
    private final com.google.android.gms.common.api.connection.LifecycleDelegate bjc;
    private final String bjd;
}
