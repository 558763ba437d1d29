// Stand-in for the licence wrapper's servers (GloftDMKP/solsatra), one small HTTP/1.1 server on this
// machine answering by path: the licence server (/drm: always refuses), the subscription server
// (/subscription: answers unpaid, 402 with no subscription data), the version check (/update: the
// latest version it holds, no update by default), the consent API (/consent: tracking is allowed for
// every user), the tracking upload (/save/wrapper and /ets: keeps every package it receives, answers "0") and
// the time server (/locate/auth: the time in the Date header). Hosts in the app are placeholders
// (*.wrapper.example:18480, time-server.example:20000); a setting maps them to this machine, e.g. the
// JVM option -Djdk.net.hosts.file=<file> with "127.0.0.1 licence.wrapper.example ..." lines.
package example.wrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class WrapperServices implements Runnable {

    public static final int PORT = 18480;
    public static final int TIME_PORT = 20000;

    /** A request the stand-in received. */
    public static final class Request {
        public final String method;
        public final String path;
        public final byte[] body;

        Request(String method, String path, byte[] body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    private final ServerSocket socket;
    private final Thread thread;
    private volatile boolean running = true;

    private String latestVersion = "1.7.3";
    private String latestWrapperVersion = "1.0.0";
    private boolean mandatoryUpdate = false;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final List<Request> uploads = Collections.synchronizedList(new ArrayList<Request>());

    private WrapperServices(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        thread = new Thread(this, "wrapper-services-" + port);
        thread.setDaemon(true);
        thread.start();
    }

    /** Starts the services on 127.0.0.1:port. */
    public static WrapperServices start(int port) throws IOException {
        return new WrapperServices(port);
    }

    public void stop() throws IOException {
        running = false;
        socket.close();
    }

    /** The version the version check reports as the latest one. */
    public void setLatestVersion(String version, String wrapperVersion, boolean mandatory) {
        latestVersion = version;
        latestWrapperVersion = wrapperVersion;
        mandatoryUpdate = mandatory;
    }

    public List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    /** The tracking packages received, in order. */
    public List<Request> getUploads() {
        synchronized (uploads) {
            return new ArrayList<Request>(uploads);
        }
    }

    @Override
    public void run() {
        while (running) {
            try {
                final Socket client = socket.accept();
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                });
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n';) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            String[] first = readLine(in).split(" ");
            if (first.length < 2) {
                client.close();
                return;
            }
            // An HTTP/1.1 server must accept a request body sent with chunked transfer coding.
            // This stub sizes the body only by Content-Length, so a chunked upload is kept with an
            // empty body.
            int length = 0;
            for (String header; (header = readLine(in)).length() > 0;) {
                int colon = header.indexOf(':');
                if (colon > 0 && header.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                    length = Integer.parseInt(header.substring(colon + 1).trim());
                }
            }
            byte[] body = new byte[length];
            for (int read = 0; read < length;) {
                int n = in.read(body, read, length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            String target = first[1];
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Request request = new Request(first[0], path, body);
            requests.add(request);
            answer(request, client.getOutputStream());
            client.close();
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private void answer(Request request, OutputStream out) throws IOException {
        Map<String, String> headers = new HashMap<String, String>();
        int code = 200;
        String body;
        String path = request.path;
        if (path.startsWith("/drm")) {
            // Licence server: this stand-in knows no licence, so every install is refused.
            body = "{\"status\":\"invalid\",\"message\":\"DRM_INVALID_LICENSE\"}";
        } else if (path.startsWith("/subscription")) {
            // Subscription server: no paid subscription exists here.
            code = 402;
            body = "";
        } else if (path.startsWith("/update/download")) {
            code = 404;
            body = "";
        } else if (path.startsWith("/update")) {
            body = "VERSION=" + latestVersion + "[WRAPPER_VERSION_AVAILABLE]=" + latestWrapperVersion
                    + "[DOWNLOAD_URL]=http://update.wrapper.example:" + PORT + "/update/download/update.apk";
            if (mandatoryUpdate) {
                headers.put("X-Mandatory", "1");
            }
        } else if (path.startsWith("/consent")) {
            body = "{\"solsatra_tracking\":true}";
        } else if (path.startsWith("/save/wrapper") || path.startsWith("/ets")) {
            uploads.add(request);
            body = "0";
        } else if (path.startsWith("/locate/auth")) {
            body = "";
        } else {
            code = 404;
            body = "";
        }
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        headers.put("Date", date.format(new Date()));
        byte[] bytes = body.getBytes("UTF-8");
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        StringBuilder sb = new StringBuilder("HTTP/1.1 " + code + " " + (code == 200 ? "OK" : "Status") + "\r\n");
        for (Map.Entry<String, String> h : headers.entrySet()) {
            sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        sb.append("Content-Length: ").append(bytes.length).append("\r\nConnection: close\r\n\r\n");
        head.write(sb.toString().getBytes("UTF-8"));
        head.write(bytes);
        out.write(head.toByteArray());
        out.flush();
    }
}
