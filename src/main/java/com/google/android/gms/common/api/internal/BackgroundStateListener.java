/*
 * BackgroundStateForwarder implements this and hands the flag on to a handler.
 */
package com.google.android.gms.common.api.internal;

/**
 * Told when the app goes to the background (true) or comes back (false).
 */
public interface BackgroundStateListener {

    void onBackgroundStateChanged(boolean inBackground);
}
