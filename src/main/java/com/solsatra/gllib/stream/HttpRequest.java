package com.solsatra.gllib.stream;

import example.servers.Hosts;

import java.util.ArrayList;

/**
 * One HTTP request whose outcome is polled: inProgress stays true until it ends, then either failed
 * and errorCode are set or headers holds the response headers asked for with addResponseHeader.
 */
public final class HttpRequest extends HeaderResponse implements Runnable {
    public volatile boolean inProgress = false;
    public boolean failed = false;
    public int errorCode = 0;
    private final HttpConnection connection = new HttpConnection();
    private final ArrayList<String> headerNames = new ArrayList<String>();

    public final void addResponseHeader(String name) {
        headerNames.add(name);
        connection.captureHeader(name);
    }

    /** method: 0 GET, 1 POST, 2 DELETE, 3 HEAD. */
    public final void send(String url, String body, int method) {
        inProgress = true;
        if (Hosts.inProcess(url)) {
            Hosts.Reply r = Hosts.call(method == 1 ? "POST" : "GET", url, body);
            for (String name : headerNames) {
                if (r.headers.containsKey(name)) headers.put(name, r.headers.get(name));
            }
            finish(r.code);
            return;
        }
        connection.request(Hosts.resolve(url), body, method);
        new Thread(this, "HttpRequest").start();
    }

    private void finish(int code) {
        failed = code != 200 && code != 202;
        errorCode = failed ? (code > 0 ? code : 1002) : 0;
        inProgress = false;
    }

    /** Waits for the connection's worker, then takes over its outcome. */
    @Override
    public final void run() {
        while (connection.running) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
            }
        }
        if (connection.responseHeaders != null) headers.putAll(connection.responseHeaders);
        finish(connection.failed ? 0 : connection.responseCode);
    }
}
