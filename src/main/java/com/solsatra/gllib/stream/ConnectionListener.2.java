package com.solsatra.gllib.stream;

/**
 * Called on HttpConnection's worker thread, not on the caller's thread.
 */
public interface ConnectionListener { void onResponse(int errcode, String error, String body, String errorbody);
               void onClosed();

           }
