package com.solsatra.android2d.tracking;

/**
 * Hands a line about each federation reply to the tracker's log.
 */
public final class ResponseTracker {
    private ResponseTracker() {
    }

    public static void onFederationResponse(int requestType, String response, String tag, int httpCode, String httpMessage, Exception exception) {
        // A null exception is left out; a null tag, message or body prints as "null".
        TrackingBridge.forwardLog("Federation reply: type=" + requestType + " tag=" + tag + " http=" + httpCode + " " + httpMessage
                + (exception != null ? " exception=" + exception : "") + " body=" + response);
    }
}
