/*
 * Fetches one URL with a GET on its own thread and reports the decoded body, or null on failure,
 * to the listener under code 5.
 */
package com.solsatra.auth.net;

final class UrlFetchThread extends Thread {
    private String url;

    UrlFetchThread(String urlStr) {
        url = urlStr;
    }

    @Override
    public final void run() {
        HttpRequest lr = new HttpRequest();

        // Goes through AuthClient.send, so nothing is fetched once a config 403 has disabled
        // requests.
        AuthClient.send(url, "", 0, lr);

        // Polls every 100 ms, checking failure (done) before text, as the blocking methods in
        // AuthClient do.
        while (true) {
            try {
                Thread.sleep(100L);
            } catch (Exception e) {}

            if (AuthClient.isDone(lr)) {
                if (AuthClient.listener != null) {
                    AuthClient.listener.onResult(5, null, lr.responseCode, lr.responseMessage, lr.error);
                }
                // Resets AuthClient's shared request; lr itself is left as it is.
                AuthClient.resetRequest();
                return;
            }

            if (lr.responseText != null) {
                String v = DataUtil.responseToString(DataUtil.decodeResponse(lr.responseText));
                if (AuthClient.listener != null) {
                    AuthClient.listener.onResult(5, v, lr.responseCode, lr.responseMessage, lr.error);
                }
                AuthClient.resetRequest();
                return;
            }
        }
    }
}
