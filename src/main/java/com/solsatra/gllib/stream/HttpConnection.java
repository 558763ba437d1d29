/*
 * Runs one HTTP request at a time on a background worker thread. Results go into public fields for
 * the caller to poll, and also to a ConnectionListener if one is set. request goes through
 * startRequest, which waits for any running request to end, resets state, builds the final URL and
 * starts a new thread. That thread's run opens the connection, sends headers and any POST body,
 * and reads the reply. Headers from addHeader and names from captureHeader apply to the next
 * request only, because run clears both lists once used. installSystemTrust separately replaces
 * the process-wide default HTTPS socket factory.
 */
package com.solsatra.gllib.stream;

import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.settings.FeatureFlags;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public final class HttpConnection implements Runnable
{
    public String responseMessage;
    public int responseCode;
    /**
     * Set from the connection's Date header; HttpURLConnection.getDate gives milliseconds since
     * the epoch, or 0 when the header is absent.
     */
    public long responseDate;
    public String responseBody;
    /**
     * Filled only when the status is neither 200 nor 202, from the connection's error stream.
     */
    public String errorBody;
    private String contentType;
    /**
     * Makes cancel run its work once per request and is checked by run between steps so a
     * cancelled request stops early; startRequest clears it.
     */
    private boolean cancelled;
    /**
     * Set by startRequest and cleared by cancel or failure paths; waitWhileRunning polls it before
     * a new request may begin.
     */
    public boolean running;
    public boolean failed;
    public Exception lastException;
    /**
     * One 1024-byte chunk reused for every read of the response body.
     */
    private byte[] buffer;
    private long startTime;
    /**
     * cancel calls the listener's onClosed only while this is true, then clears it; run sets it
     * just before its own cancel calls.
     */
    private boolean notifyOnFailure;
    // 0 = GET, 1 = POST, 2 = DELETE, 3 = HEAD
    private int method;
    /**
     * Holds the downloaded bytes when binaryMode is on.
     */
    public byte[] fileBytes;
    private Thread worker;
    /**
     * Tells run's finally block that a follow-up request now owns the connection state, so it must
     * not cancel.
     */
    private boolean redirected;
    private String requestUrl;
    private String query;
    private HttpURLConnection connection;
    private InputStream inputStream;
    private OutputStream outputStream;
    private HashMap<String,String> requestHeaders;
    private ArrayList<String> responseHeaderNames;
    public HashMap<String,String> responseHeaders;
    /**
     * The object's hash code as text, used to tag every log line of this connection.
     */
    String requestId;
    boolean binaryMode = false;
    /**
     * When true, each arrival of a newline flushes the buffered text to the listener instead of
     * waiting for the end of the body.
     */
    boolean streamLines = false;

    ConnectionListener listener;
    /**
     * When false, run skips all status handling and reports a fixed message as the body.
     */
    boolean followRedirects = true;

    public HttpConnection() {
        buffer = new byte[1024];
        // POST bodies are sent with this Content-Type.
        contentType = "application/x-www-form-urlencoded";
        requestId = "" + this.hashCode();
    }


    /**
     * Polls every 50 ms until running is false. wait releases this object's monitor, so the
     * synchronized cancel can still run meanwhile. An interruption is stored in lastException and
     * the loop goes on.
     */
    private void waitWhileRunning()
    {
        while (running) {
            try {
                synchronized(this) {
                    wait(50L);
                }
            } catch (Exception e) {
                lastException = e;
            }
        }
    }

    /**
     * Copies the value of each captured header name the response contains. A name the response
     * lacks is skipped. The name list is cleared afterwards, so captureHeader must be called again
     * before the next request. Relies on captureHeader having created responseHeaders.
     */
    private void readResponseHeaders() {
        if ((responseHeaderNames != null) && (responseHeaderNames.size() > 0)) {
            for(int nIndex =0; nIndex<responseHeaderNames.size(); ++nIndex) {

                String sHeaderName = responseHeaderNames.get(nIndex);
                String sHeaderValue = connection.getHeaderField(sHeaderName);
                if (sHeaderValue != null) {
                    if (FeatureFlags.loopMusic) GLLib.log("HTTP:[" + requestId + "]: Get header field " + sHeaderName + ":" + sHeaderValue, "HTTP", 3);
                    responseHeaders.put(sHeaderName, sHeaderValue);
                }
            }
            responseHeaderNames.clear();
        }
    }

    /**
     * Text passed in wins. Otherwise the buffer is decoded as UTF-8 and emptied, so in line mode
     * the next delivery starts from nothing. The listener gets status code, message, body and
     * errorBody. In line mode the body field is dropped after each delivery.
     */
    private synchronized void finishResponse(final ByteArrayOutputStream byteArrayOutputStream, final String responseText) throws UnsupportedEncodingException {
        if (responseText != null) {
            responseBody = responseText;
        }
        else {
            responseBody = byteArrayOutputStream.toString("UTF-8");
            byteArrayOutputStream.reset();
        }

        if (listener != null) {
            listener.onResponse(responseCode, responseMessage, responseBody, errorBody);
            if (streamLines) responseBody = null;
        }
    }

    private void startRequest(String _url, String queryString, int _method, boolean withHeader) {
        method = _method;

        GLLib.onNetworkRequest();
        if (FeatureFlags.loopMusic) { final String[] s = { "GET", "POST", "DELETE", "HEAD" };
            GLLib.log("HTTP:[" + requestId + "]: " + s[_method] + ": url [" + _url + "] [" + queryString + "] ", "HTTP", 3);
        }

        // Must come before reset: a new request may not clear fields while the previous worker
        // still writes them.
        waitWhileRunning();
        reset();
        // Set only after reset, because cancel inside reset sets running back to false.
        running = true;
        cancelled = false;

        // POST keeps the query as the body; other methods append it to the URL
        if (_method == 1) {
            requestUrl = _url;
            query = queryString;
        } else {
            if ((queryString == null) || ("".equals(queryString))) {
                requestUrl = _url;
            } else { String          nextChar = "?";
                if (queryString.startsWith("?") || _url.endsWith("?")) nextChar = "";
                requestUrl = (_url + nextChar + queryString);
            }
        }
        failed = false;

        // Each request gets a fresh thread running this object's run.
        worker = new Thread(this);
        worker.start();
    }

    /**
     * The map is created on first use, and a repeated name replaces its value. run sends these
     * headers and then clears them, so they apply to one request.
     */
    public final void addHeader(String name, String value) {
        if (requestHeaders == null) {
            requestHeaders = new HashMap<>();
        }
        requestHeaders.put(name, value);
    }

    /**
     * Public entry point; mode uses the same codes as the method field.
     */
    public final void request(String url, String query, int mode) {
        startRequest(url, query, mode, true);
    }

    /**
     * Synchronized and guarded by cancelled, so repeat calls in the same request return at once.
     * Each stream is closed in its own try so one failure does not stop the others; errors go to
     * lastException. References and running are then cleared whether or not a connection existed.
     */
    public final synchronized void cancel() {
        if (cancelled) return;
        cancelled = true;
        final boolean traceCancel = FeatureFlags.traceCancel;

        if (connection != null) {
            if (FeatureFlags.loopMusic) GLLib.log("HTTP:[" + requestId + "]: cancel", "HTTP", 3);

            if (inputStream != null) {
                try {
                    synchronized(connection) {
                        inputStream.close();
                    }
                } catch (Exception e) {
                    lastException = e;
                }
            }

            if (connection != null) {
                try {
                    synchronized(connection) {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    lastException = e;
                }
            }

            if (outputStream != null) {
                try {
                    synchronized(outputStream) {
                        outputStream.close();
                    }
                } catch (Exception e) {
                    lastException = e;
                }
            }

            outputStream = null;
        }

        inputStream = null;
        connection = null;
        running = false;
        worker = null;
        if ((notifyOnFailure) && (listener != null)) {
            listener.onClosed();
        }  notifyOnFailure = false;
    }

    /**
     * If the previous request was already cancelled, cancel returns early and only the fields
     * below are cleared.
     */
    public final void reset() {
        cancel();
        failed = false;
        responseBody = null;
        fileBytes = null;
    }

    /**
     * Duplicate names are ignored; also makes sure the map that readResponseHeaders fills exists.
     */
    public final void captureHeader(String name) {
        if (responseHeaderNames == null) {
            responseHeaderNames = new ArrayList<>();
        }

        if (!responseHeaderNames.contains(name)) {
            responseHeaderNames.add(name);
        }

        if (responseHeaders == null) {
            responseHeaders = new HashMap<>();
        }
    }

    @Override
    public final void run() {
        startTime = GLLib.getTime();

        // With no URL the request fails before any network access and the listener hears of it
        // through onClosed.
        if (requestUrl == null) {
            if (FeatureFlags.loopMusic) GLLib.log("HTTP:[" + requestId + "]: run: URL is null", "HTTP", 3);
            notifyOnFailure = true;
            cancel();
            failed = true;
            running = false;
            return;
        }

        // POST needs a body.
        if ((method == 1) && (query == null)) {
            if (FeatureFlags.loopMusic) GLLib.log("HTTP:[" + requestId + "]: run: Query is null", "HTTP", 3);
            notifyOnFailure = true;
            cancel();
            failed = true;
            running = false;
            return;
        }
        try
        {
            failed = false;

            if (FeatureFlags.loopMusic) GLLib.log("HTTP:[" + requestId + "]: run:connecting to [" + requestUrl + "]", "HTTP", 3);

            if (cancelled) { running = false;
                return;
            }
            String protocol = GLLib.getProtocol(requestUrl);
            String host     = GLLib.getHost(requestUrl);
            String portstr     = GLLib.getPort(requestUrl);

            String path     = GLLib.getPath(requestUrl);

            if (null == portstr) portstr = "https".equals(protocol) ? "443" : "80";

            int port    = Integer.parseInt( portstr );

            URL url = new URL(protocol, host, port, path);

            connection = (HttpURLConnection)url.openConnection();

            if (method == 1) connection.setDoOutput(true); else {
                connection.setDoOutput(false);
            }

            if (method == 2) connection.setRequestMethod("DELETE"); else {
                // HEAD sends an empty Accept-Encoding value.
                if (method == 3) { connection.setRequestMethod("HEAD"); connection.setRequestProperty("Accept-Encoding", "");
                } else if (method == 1) connection.setRequestMethod("POST"); else if (method == 0) {
                    connection.setRequestMethod("GET");
                }
            }

            connection.setRequestProperty("Connection", "close");
            // This is a JVM-wide system property, so it affects every HTTP connection in the
            // process, not just this one.
            System.setProperty("http.keepAlive", "false");

            if ((requestHeaders != null) && (requestHeaders.size() > 0)) {

                String key = null; Iterator<String> keys = requestHeaders.keySet().iterator();
                while (keys.hasNext()) {
                    key = keys.next();

                    String value = requestHeaders.get(key);

                    connection.setRequestProperty(key, value);
                    GLLib.log("HTTP:[" + requestId + "]: Set header field " + key, "HTTP", 3);
                }
                // Cleared after sending, so the next request starts with no custom headers.
                requestHeaders.clear();
            }

            if (method == 1) {
                connection.setRequestProperty("Content-Type", contentType);
                String req = query;

                connection.setRequestProperty("Content-Length", String.valueOf(req.length()));

                outputStream = connection.getOutputStream();
                outputStream.write(req.getBytes());
                outputStream.flush();
            }

            if (FeatureFlags.loopMusic) GLLib.log("HTTP:[" + requestId + "]: run: receive", "HTTP", 3);

            // Blocks until the status line arrives; POST data was already flushed above.
            responseCode = connection.getResponseCode();
            responseMessage = connection.getResponseMessage();
            responseDate = connection.getDate();

            if (followRedirects) {
                // Only 302 is followed here. running is cleared first because request runs on this
                // worker thread, and waitWhileRunning would otherwise spin forever. The follow-up
                // keeps the same query and method on a new thread.
                if (responseCode == 302)
                {
                    running = false;
                    redirected = true;
                    String uri = connection.getHeaderField("Location");

                    request(uri, query, method);
                    return;
                }

                readResponseHeaders();

                // Only 200 and 202 have their body read; every other status, including other 2xx
                // codes, takes the error branch.
                if ((responseCode == 200) || (responseCode == 202))
                {
                    if (cancelled) { running = false; return; }

                    synchronized (connection) {

                        inputStream = connection.getInputStream();

                    }

                    Thread.yield();

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int t = 0;
                    if (binaryMode) {
                        // With a known Content-Length, bytes go straight into fileBytes. Example:
                        // length 3000 and reads of 1024, 1024 and 952 are copied at offsets 0,
                        // 1024 and 2048. Without a length (-1), the data collects in baos and
                        // becomes fileBytes after the loop.
                        int datalen = connection.getContentLength();

                        if (datalen > 0) fileBytes = new byte[datalen];
                    }

                    int bytesRead = 0;
                    while (bytesRead != -1) {
                        if (cancelled) { running = false; return; }

                        boolean waiting = FeatureFlags.sslPinning;
                        bytesRead = inputStream.read(this.buffer, 0, 1024);

                        if (bytesRead == -1) break;

                        if (!binaryMode) {
                            baos.write(this.buffer, 0, bytesRead);
                            // In line mode, deliver the buffer as soon as a full line has arrived
                            if (streamLines) {
                                String recv = baos.toString("UTF-8");
                                int idx = recv.indexOf('\n');
                                // Delivers everything buffered so far, including any part of the
                                // next line after the newline. Example: a chunk "a\nb" is
                                // delivered whole.
                                if (idx != -1)
                                    finishResponse(baos, null);
                            }
                        }
                        else if (bytesRead > 0) {
                            if (fileBytes == null) baos.write(this.buffer, 0, bytesRead);
                            else if (t + bytesRead <= fileBytes.length) {
                                System.arraycopy(buffer, 0, fileBytes, t, bytesRead);
                                t += bytesRead;
                            }
                            else if (FeatureFlags.loopMusic) GLLib.log("HTTP:[" + requestId + "]: run: file size [ " + fileBytes.length + " ] is smaller than the file received [ " + (t + bytesRead) + " ]", "HTTP", 3);
                        }
                    } if (FeatureFlags.loopMusic) {
                        if (!binaryMode) {
                            GLLib.log("HTTP:[" + requestId + "]: run: received [" + baos.toString() + "]", "HTTP", 3);
                            GLLib.log("HTTP:[" + requestId + "]: run: total bytes read: [" + baos.size() + "]", "HTTP", 3);
                        } else {
                            GLLib.log("HTTP:[" + requestId + "]: run: total bytes read: [" + t + "]", "HTTP", 3);
                        }
                    }

                    // In text mode this is the final delivery. Binary results are left in
                    // fileBytes with no listener call.
                    if (!binaryMode) finishResponse(baos, null);
                    else if (fileBytes == null) fileBytes = baos.toByteArray();
                } else {
                    if (FeatureFlags.loopMusic) {
                        GLLib.log("HTTP:[" + requestId + "]:  Error: response code: " + responseCode, "HTTP", 3);
                        GLLib.log("HTTP:[" + requestId + "]:  Error: message: " + responseMessage, "HTTP", 3);
                    }

                    // Reads the error body in 4096-byte chunks and decodes it with the platform
                    // default charset. The listener gets no onResponse here, only onClosed through
                    // cancel.
                    InputStream es = connection.getErrorStream();
                    byte[] buf = new byte[4096];
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    int n = 0;

                    while ((n = es.read(buf)) > 0) baos.write(buf, 0, n);

                    es.close();

                    this.errorBody = new String(baos.toByteArray());

                    if (FeatureFlags.loopMusic) {
                        GLLib.log("HTTP:[" + requestId + "]:  Error: stream: " + this.errorBody, "HTTP", 3);
                    }

                    notifyOnFailure = true;
                    cancel();
                    failed = true;
                    running = false;
                    return;
                }
            }
            else
            {
                readResponseHeaders();
                // With redirects disabled no status is checked and no body is read; the listener
                // receives the fixed text as the body.
                finishResponse(null, "Auto redirect is disabled");
            }
        } catch (Exception e) {
            if (FeatureFlags.loopMusic) {
                GLLib.log("HTTP:[" + requestId + "]: run: exception : " + e.toString(), "HTTP", 3);

                GLLib.debugTrace();
            }

            // Any exception, including one from a listener callback, marks the request failed; the
            // finally block then cancels and notifies onClosed.
            failed = true;
            running = false;
            lastException = e;
        } finally {
            if (FeatureFlags.loopMusic) GLLib.log("HTTP:[" + requestId + "]: run: finally", "HTTP", 3);
            // On every path except a followed redirect this closes the connection and, if a
            // listener is set, calls onClosed, so onClosed also follows successful requests that
            // were not cancelled earlier.
            if (!redirected) {
                notifyOnFailure = true;
                cancel();
            }
            redirected = false;
        }
    }

    @Override
    public String toString() {
        return requestId + ": " + requestUrl;
    }

    /**
     * Builds a TLS context that uses PlatformTrustManager and default key managers, and makes it
     * the default for later HttpsURLConnections. If the context cannot be created or initialised,
     * the stack trace is printed and the existing default stays in place.
     */
    public static void installSystemTrust() {
        SSLContext sc;
        TrustManager[] trustManagers = { new PlatformTrustManager() };

        try
        {
            sc = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return;
        }
        try
        {
            sc.init(null, trustManagers, new SecureRandom());
        } catch (KeyManagementException e) {
            e.printStackTrace();
            return;
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }
}
