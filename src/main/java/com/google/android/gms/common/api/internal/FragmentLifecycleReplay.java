/*
 * Replays lifecycle calls on a delegate up to the stage recorded in a FragmentLifecycleState.
 * Stages are cumulative; stage 3, for example, gives onCreate, onStart and onResume in that order.
 */
package com.google.android.gms.common.api.internal;

final class FragmentLifecycleReplay
implements Runnable {

    FragmentLifecycleReplay (FragmentLifecycleState lifecycleState, com.google.android.gms.common.api.connection.LifecycleDelegate lifecycleDelegate, String bundleKey) {
        this.state = lifecycleState;
        this.callback = lifecycleDelegate;
        this.key = bundleKey;
    }

    @Override
    public final void run() {
        if (this.state.lifecycleStage > 0) {
            // Passes the sub-bundle stored under key, or null when no saved state was recorded.
            this.callback.onCreate(this.state.savedState != null ? this.state.savedState.getBundle(this.key) : null);
        }
        if (this.state.lifecycleStage >= 2) {
            this.callback.onStart();
        }
        if (this.state.lifecycleStage >= 3) {
            this.callback.onResume();
        }
        if (this.state.lifecycleStage >= 4) {
            this.callback.onStop();
        }
        int i = this.state.lifecycleStage;
    }

    private final FragmentLifecycleState state;
    private final com.google.android.gms.common.api.connection.LifecycleDelegate callback;
    private final String key;
}
