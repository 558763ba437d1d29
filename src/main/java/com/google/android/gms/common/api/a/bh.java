package com.google.android.gms.common.api.a;

final class bh
implements Runnable {

    bh(bg lifecycleState, com.google.android.gms.common.api.connection.LifecycleDelegate lifecycleDelegate, String bundleKey) {
        this.bje = lifecycleState;
        this.bjc = lifecycleDelegate;
        this.bjd = bundleKey;
    }

    /**
     * Replays lifecycle callbacks up to the stage recorded in bja, in order: above 0 create, from
     * 2 start, from 3 resume, from 4 stop.
     */
    @Override
    public final void run() {
        if (bje.bja > 0) {
            // The saved bundle may be null, in which case onCreate gets null.
            bjc.onCreate(bje.bjb != null ? bje.bjb.getBundle(bjd) : null);
        }
        if (bje.bja >= 2) {
            bjc.onStart();
        }
        if (bje.bja >= 3) {
            bjc.onResume();
        }
        if (bje.bja >= 4) {
            bjc.onStop();
        }
        int i = bje.bja;
    }

    private final bg bje;
    private final com.google.android.gms.common.api.connection.LifecycleDelegate bjc;
    private final String bjd;
}
