package com.solsatra.net;

import com.solsatra.callback.ResultCallback;

/**
 * Fetches a URL on its own thread and reports the outcome to the callback.
 */
final class HttpThread extends Thread {
    /**
     * URL to request
     */
    private String url;

    /**
     * Callback notified with the response or an error code
     */
    private ResultCallback callback;

    /**
     * Create a new HTTP request thread
     */
    HttpThread(String url, ResultCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // perform the http request and invoke callback
        super.setName("HTTP:" + this.url);

        try {
            String response = OnlineUtils.httpGet(this.url);

            // A null callback means the result is discarded; -1 reports a null response and -2 any
            // Throwable thrown during the fetch.
            if (this.callback != null) {
                if (response != null) {
                    this.callback.onData(response);
                } else {
                    this.callback.onStatus(-1);
                }
            }
        } catch (Throwable e) {
            if (this.callback != null) {
                this.callback.onStatus(-2);
            }
        }
        // Thread.run with no Runnable target does nothing, so this adds no work.
        super.run();
    }
}
