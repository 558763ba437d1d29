package com.google.android.gms.common.api.a;

import com.google.android.gms.common.api.connection.GoogleApiManager;

/**
 * Forwards a connection flag from a callback onto the host's handler thread as message 1.
 */
public final class ax implements b {
    private final GoogleApiManager bhy;

   public ax(GoogleApiManager clientHost) {
        bhy = clientHost;
    }

    /**
     * Sends message 1, carrying the flag, to the host's handler.
     */
    @Override
    public final void dp(boolean isConnected) {
        bhy.handler.sendMessage(this.bhy.handler.obtainMessage(1, Boolean.valueOf(isConnected)));
    }
}
