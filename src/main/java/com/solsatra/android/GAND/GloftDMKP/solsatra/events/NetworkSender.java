package com.solsatra.android.GAND.GloftDMKP.solsatra.events;

import com.solsatra.android.GAND.GloftDMKP.AppUtils;

/**
 * Sends one event package to the tracking server (ETS) through GlotHttp and hands the answer to
 * the EventSender. send() is called on every sender tick while a package is pending: the first
 * call starts the request, later calls poll it. The ETS answers with a numeric status in the
 * body; 989 to 999 are its refusals, anything else accepts the package.
 */
class NetworkSender {

    private final String url;
    private final GlotHttp http;
    private EventSender listener;
    private TrackingManager settings;
    private String body;
    private boolean started;
    private int retryCount;

    NetworkSender(String url) {
        this.url = url;
        this.http = new GlotHttp(this);
    }

    void setListener(EventSender listener) {
        this.listener = listener;
    }

    void setSettings(TrackingManager settings) {
        this.settings = settings;
    }

    /**
     * Takes the package to send next; the retries start again from 0.
     */
    void sendPackage(String packageJson) {
        body = packageJson;
        started = false;
        retryCount = 0;
    }

    int getRetryCount() {
        return retryCount;
    }

    /**
     * Network failures reported by GlotHttp become error events of the package being sent.
     */
    void onError(int code, String message) {
        settings.reportError(code, message, listener.getPackageUuid());
    }

    void send() {
        if (body == null) {
            return;
        }
        if (!started) {
            http.sendByPost(url, body);
            // If the request did not start, started stays false and the next tick tries again.
            started = http.isBusy();
            return;
        }
        if (http.isBusy()) {
            return;
        }
        // Cleared so that a package set later starts a new request.
        started = false;
        String answer = http.redirectUrl;
        if (http.etsDelay > 0) {
            listener.setDelay(http.etsDelay);
        }
        if (http.responseCode / 100 == 2 && answer != null) {
            body = null;
            String code = answer.trim();
            // Refusal is judged on the first three characters, 989 or 990 to 999: "9921" is
            // refused, "200" is accepted.
            boolean refused = code.length() >= 3 && code.substring(0, 3).matches("99[0-9]|989");
            AppUtils.logDebug("[Network]: ETS answered " + code);
            listener.onResponse(code, !refused);
        } else {
            // Only failed requests add a retry. body is dropped in both branches, so nothing more
            // is sent until sendPackage.
            retryCount++;
            AppUtils.logDebug("[Network]: no answer from ETS (HTTP " + http.responseCode + "), retry " + retryCount);
            body = null;
            listener.onResponse(null, false);
        }
    }
}
