package com.solsatra.gllib.stream;

/**
 * Low-level listener that receives the raw status, body and URL instead of an HttpResponse.
 * Called on HttpConnection's worker thread, not on the caller's thread.
 */
public interface ConnectionListener {
    void onClosed();

    void onResponse(int statusCode, String statusMsg, String body, String url);
}
