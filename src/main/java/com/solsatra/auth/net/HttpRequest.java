/*
 * Runs one HTTP request at a time on a worker thread it starts itself, and exposes the outcome
 * through public fields that callers poll. execute waits for any running worker, resets state,
 * builds the full URL and starts run on a new thread. run splits the URL into scheme, host, port
 * and path, opens an HttpURLConnection and writes any POST body. On 200 or 202 it reads the whole
 * body into responseText as UTF-8. Failures set done to true instead, so pollers treat done as
 * failure and non-null responseText as success.
 */
package com.solsatra.auth.net;

import com.solsatra.android.wrapper.AppPaths;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

/*
Runs a single HTTP/HTTPS request on a worker thread and collects the response text
 */
public final class HttpRequest implements Runnable {

    private String fullUrl;
    /**
     * True from startRequest until cancel or a finish path clears it; waitWhileRunning blocks a
     * new execute on it.
     */
    private boolean running;
    /**
     * Checked by run between steps so a cancel stops the read loop early; also keeps cancel's body
     * from running twice for one request.
     */
    private boolean cancelled;
    /**
     * Set to true only on failure paths in this class; a successful read leaves it false with
     * responseText set.
     */
    public boolean done;
    public String responseText;
    private byte[] responseBytes;
    public long responseDate;
    public int responseCode;
    public String responseMessage;
    private String requestBody;
    private Thread worker;
    private HttpURLConnection connection;
    private InputStream responseStream;
    private OutputStream requestStream;
    private byte[] readBuffer;
    private String contentType;
    /**
     * Tells the finally block in run not to cancel, since the same object has already started the
     * redirected request.
     */
    private boolean redirecting;
    private int method;
    private boolean followRedirects;
    public Exception error;
    private String requestId;
    private boolean failed;

    /**
     * Defaults: redirects on, a 1 KB read buffer, form-encoded POST bodies, and an id from
     * hashCode used by toString.
     */
    public HttpRequest() {
        followRedirects = true;
        readBuffer = new byte[1024];
        contentType = "application/x-www-form-urlencoded";
        requestId = Integer.toString(hashCode());
    }

    /**
     * Polls every 50 ms; an interruption is saved in error and the wait goes on.
     */
    private void waitWhileRunning() {
        // wait for previous execution to end
        while (running) {
            try {
                synchronized (this) {
                    this.wait(50L);
                }
            } catch (Exception e) {
                error = e;
            }
        }
    }

    /**
     * Uses str when given, otherwise decodes the buffered bytes as UTF-8; the buffer is emptied
     * afterwards.
     */
    private synchronized void setResponse(
            ByteArrayOutputStream stream, String str) throws UnsupportedEncodingException {
        if (str != null) {
            responseText = str;
        } else {
            responseText = stream.toString("UTF-8");
        }
        stream.reset();
    }

    /**
     * reset runs after the wait so the previous connection is closed before new state is set;
     * cancelled is cleared afterwards because reset's cancel sets it.
     */
    private void startRequest(String url, String body, int requestMethod,
                              boolean async) {
        method = requestMethod;
        String[] methodNames = { "GET", "POST", "DELETE", "HEAD" };
        this.waitWhileRunning();
        this.reset();
        running = true;
        cancelled = false;

        if (requestMethod == 1) {
            fullUrl = url;
            requestBody = body;
        } else if (body != null && !"".equals(body)) {
            // Non-POST bodies become the query: url h/p with body a=1 gives h/p?a=1, while a body
            // starting with ? or a url ending in ? is joined as is.
            fullUrl = url + (!body.startsWith("?") && !url.endsWith("?") ? "?" + body : body);
        } else {
            fullUrl = url;
        }

        done = false;
        worker = new Thread(this);
        worker.start();
    }

    /**
     * Text before ://, or null when there is none.
     */
    private static String getScheme(String strUrl) {
        String r = strUrl;
        int x = strUrl.indexOf("://");
        if (x != -1) {
            r = strUrl.substring(0, x);
            return r;
        }
        return null;
    }

    private static String getHost(String strUrl) {
        String r = strUrl;
        if (getScheme(r) != null) {
            r = stripScheme(r);
        }

        int x = r.indexOf("/");
        if (x != -1) {
            r = r.substring(0, x);
        }

        return "" + r;
    }

    /**
     * Expects a URL with a scheme; with none, getScheme returns null and the length call throws.
     */
    private static String stripScheme(String strUrl) {
        String r = strUrl;
        String scheme = getScheme(r);
        r = r.substring(scheme.length() + 3);

        return r;
    }

    /**
     * Non-POST requests follow any redirect; a POST follows only to the same scheme and host,
     * compared ignoring case, so its body is resent only there.
     */
    private boolean canFollowRedirect(String location) {
        if (method != 1) {
            return true;
        }
        if (location == null || fullUrl == null) {
            return false;
        }
        String fromScheme = getScheme(fullUrl);
        String toScheme = getScheme(location);
        return fromScheme != null && toScheme != null
                && fromScheme.equalsIgnoreCase(toScheme)
                && getHost(fullUrl).equalsIgnoreCase(getHost(location));
    }

    /**
     * Closes the response stream, disconnects, and closes the request stream, each under a lock,
     * keeping any exception in error.
     */
    private synchronized void cancel() {
        if (!cancelled) {
            cancelled = true;
            if (connection != null) {
                if (responseStream != null) {
                    try {
                        synchronized (connection) {
                            responseStream.close();
                        }
                    } catch (Exception e) {
                        error = e;
                    }
                }
                if (connection != null) {
                    try {
                        synchronized (connection) {
                            connection.disconnect();
                        }
                    } catch (Exception e) {
                        error = e;
                    }
                }
                if (requestStream != null) {
                    try {
                        synchronized (requestStream) {
                            requestStream.close();
                        }
                    } catch (Exception e) {
                        error = e;
                    }
                }

                requestStream = null;
            }

            responseStream = null;
            connection = null;
            running = false;
            worker = null;
            // Called each time this body runs, including after a normal finish through the finally
            // in run.
            AppPaths.onConnectionClosed();
            failed = false;
        }
    }

    public final void execute(String url, String body, int method) {
        startRequest(url, body, method, true);
    }

    /**
     * Cancels any request in flight and clears done and the response, so pollers see neither
     * outcome.
     */
    public final void reset() {
        cancel();
        done = false;
        responseText = null;
        responseBytes = null;
    }

    /**
     * Two input checks end the request as a failure at once: no URL, or a POST without a body.
     */
    @Override
    public final void run() {
        System.currentTimeMillis();
        String host;
        String port;
        String url;
        ByteArrayOutputStream stream;
        if (fullUrl == null) {
            failed = true;
            cancel();
            done = true;
            running = false;
        } else if (method == 1 && requestBody == null) {
            failed = true;
            cancel();
            done = true;
            running = false;
        } else {
            try {
                done = false;
                if (cancelled) {
                    running = false;
                    return;
                }

                String protocol = getScheme(fullUrl);
                String hostWithPort = getHost(fullUrl);
                int sepPos = hostWithPort.indexOf(":");
                host = sepPos != -1 ? hostWithPort.substring(0, sepPos) : hostWithPort;

                String portzone = null;
                String urlWithPort = getHost(fullUrl);
                sepPos = urlWithPort.indexOf(":");
                if (sepPos != -1) {
                    portzone = urlWithPort.substring(sepPos + 1, urlWithPort.length());
                }

                String urlNoScheme = fullUrl;
                String scheme = getScheme(urlNoScheme);
                if (scheme != null) {
                    urlNoScheme = stripScheme(urlNoScheme);
                }

                sepPos = urlNoScheme.indexOf("/");
                String path = "";
                if (sepPos != -1) {
                    path = urlNoScheme.substring(sepPos);
                }

                port = portzone;
                if (portzone == null) {
                    if ("https".equals(protocol)) {
                        port = "443";
                    } else {
                        port = "80";
                    }
                }

                // Integer.parseInt throws on a non-numeric port, which also ends in the catch.
                connection = (HttpURLConnection) (new URL(protocol, host, Integer.parseInt(port), path))
                        .openConnection();
                if (method == 1) {
                    connection.setDoOutput(true);
                } else {
                    connection.setDoOutput(false);
                }

                if (method == 2) {
                    connection.setRequestMethod("DELETE");
                }

                if (method == 3) {
                    connection.setRequestMethod("HEAD");
                    connection.setRequestProperty("Accept-Encoding", "");
                }

                if (method == 1) {
                    connection.setRequestMethod("POST");
                } else if (method == 0) {
                    connection.setRequestMethod("GET");
                }

                // The body must be written before getResponseCode reads the response.
                if (method == 1) {
                    connection.setRequestProperty("Content-Type", contentType);
                    url = requestBody;
                    connection.setRequestProperty("Content-Length", String.valueOf(url.length()));
                    requestStream = connection.getOutputStream();
                    requestStream.write(url.getBytes());
                    requestStream.flush();
                }

                responseCode = connection.getResponseCode();
                responseMessage = connection.getResponseMessage();
                responseDate = connection.getDate();
                // running is cleared first so the nested execute's waitWhileRunning, called on
                // this same worker thread, does not wait on itself; redirecting stops the finally
                // below from cancelling the new request.
                if (responseCode == 302 && canFollowRedirect(connection.getHeaderField("Location"))) {
                    running = false;
                    redirecting = true;
                    execute(connection.getHeaderField("Location"),
                            requestBody, method);
                    return;
                }

                if (followRedirects) {
                    if (responseCode == 302 && canFollowRedirect(connection.getHeaderField("Location"))) {
                        running = false;
                        redirecting = true;
                        execute(connection.getHeaderField("Location"),
                                requestBody, method);
                        return;
                    }

                    // Only 200 and 202 are read; every other code is a failure with done set.
                    if (responseCode == 200 || responseCode == 202) {
                        if (cancelled) {
                            running = false;
                            return;
                        }

                        synchronized (connection) {
                            responseStream = connection.getInputStream();
                        }

                        Thread.yield();
                        int bytesRead = 0;
                        stream = new ByteArrayOutputStream();
                        while (bytesRead != -1) {
                            if (cancelled) {
                                running = false;
                                return;
                            }

                            // Reads in 1024-byte chunks until end of stream, checking cancelled
                            // before each read.
                            bytesRead = responseStream.read(readBuffer, 0, 1024);
                            if (bytesRead == -1) {
                                break;
                            }

                            stream.write(readBuffer, 0, bytesRead);
                        }

                        setResponse(stream, null);
                    } else {
                        failed = true;
                        cancel();
                        done = true;
                        running = false;
                    }
                } else {
                    responseText = "Auto redirect is disabled";
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                done = true;
                running = false;
                error = e;
            } finally {
                // Without a redirect the connection is released here on success too, so a finished
                // request keeps responseText but not its stream.
                if (!redirecting) {
                    failed = true;
                    cancel();
                }

                redirecting = false;
            }
        }
    }

    @Override
    public final String toString() {
        // Request id from hashCode, then the full URL.
        String r = requestId;
        r = r + ": " + fullUrl;
        return r;
    }
}
