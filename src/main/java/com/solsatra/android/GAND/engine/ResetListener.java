/*
 * Listener interface with a pair of start and stop callbacks.
 */
package com.solsatra.android.GAND.engine;

public interface ResetListener {
    void onStart();

    void onStop();
}
