package com.google.android.gms.common.api.internal;

/**
 * Callback that receives a boolean connection flag.
 */
public interface b {

    void dp(boolean isConnected);
}
