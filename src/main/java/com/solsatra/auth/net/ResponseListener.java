/*
 * AuthClient and its threads report each finished operation here, operation code first.
 */
package com.solsatra.auth.net;

public interface ResponseListener {
    void onResult(int requestId, String response, int responseCode, String responseMessage, Exception exception);

}
