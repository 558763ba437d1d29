package com.solsatra.gllib.stream;

/**
 * Callback invoked with the response of a request; receives one HttpResponse for each completed
 * request.
 */
public interface ResponseCallback {
    /**
     * Implementations in this package read the body, status and URL from result.
     */
    public void onResult(HttpResponse result);
}
