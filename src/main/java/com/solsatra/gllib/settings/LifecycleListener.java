/*
 * Interface with two no-argument callbacks, onPause and onResume, for implementers.
 */
package com.solsatra.gllib.settings;

public interface LifecycleListener {
    void onPause();
    void onResume();
}
