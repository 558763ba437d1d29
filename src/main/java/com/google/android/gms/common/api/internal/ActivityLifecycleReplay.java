/*
 * Runnable that replays recorded lifecycle progress onto a LifecycleDelegate, reading the stage
 * and saved bundle from the shared ActivityLifecycleState at run time rather than at construction.
 */
package com.google.android.gms.common.api.internal;

final class ActivityLifecycleReplay
implements Runnable {

    /**
     * The state object is kept by reference, so stage changes made before run() executes are seen.
     */
    ActivityLifecycleReplay(ActivityLifecycleState lifecycleState, com.google.android.gms.common.api.connection.LifecycleDelegate lifecycleDelegate, String bundleKey) {
        this.state = lifecycleState;
        this.callback = lifecycleDelegate;
        this.key = bundleKey;
    }

    /**
     * Replays lifecycle callbacks up to the stage recorded in lifecycleStage, in order: above 0 create, from
     * 2 start, from 3 resume, from 4 stop.
     */
    @Override
    public final void run() {
        // Example: lifecycleStage 3 yields onCreate, onStart and onResume; stage 1 yields only
        // onCreate; stage 0 yields nothing.
        if (state.lifecycleStage > 0) {
            // The saved bundle may be null, in which case onCreate gets null.
            callback.onCreate(state.savedState != null ? state.savedState.getBundle(key) : null);
        }
        if (state.lifecycleStage >= 2) {
            callback.onStart();
        }
        if (state.lifecycleStage >= 3) {
            callback.onResume();
        }
        if (state.lifecycleStage >= 4) {
            callback.onStop();
        }
        int i = state.lifecycleStage;
    }

    private final ActivityLifecycleState state;
    private final com.google.android.gms.common.api.connection.LifecycleDelegate callback;
    private final String key;
}
