/*
 * Relays background-state changes from whichever thread reports them into the GoogleApiManager's
 * handler, so the change is handled on that handler's thread instead of the caller's.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.connection.GoogleApiManager;

/**
 * Forwards the background flag onto the host's handler thread as message 1.
 */
public final class BackgroundStateForwarder implements BackgroundStateListener {
    private final GoogleApiManager manager;

   public BackgroundStateForwarder(GoogleApiManager clientHost) {
        manager = clientHost;
    }

    /**
     * Sends message 1, carrying the flag, to the host's handler.
     */
    @Override
    public final void onBackgroundStateChanged(boolean inBackground) {
        // Boolean.valueOf boxes the flag so it fits the Message's Object payload.
        manager.handler.sendMessage(this.manager.handler.obtainMessage(1, Boolean.valueOf(inBackground)));
    }
}
