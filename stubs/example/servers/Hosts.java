// Stand-in for the game's server hosts (the *.example hosts that the game's online code names): one small HTTP/1.1
// server on 127.0.0.1 that answers each request by its Host header: the federation (pandora.federation.example:
// FederationServer), Eve (eve.server.example: the server time in the Date header and the version status of this
// build), the update page (update.example), the connectivity tracker (*.tracker.example: answers OK) and
// the picture host of the Facebook stand-in (graph.facebook.example: a square in a colour of its own per player).
// start() listens on port 20001 (the port of Eve's URL, which the other hosts share) and on port 80 (the tracker's
// URL names none); a setting points the host names at this machine: the tests' hosts file
// (src/test/resources/hosts, passed as -Djdk.net.hosts.file).
// Setting "servers.eve.status": the version status Eve answers (default "ok" = no update; "optional",
// "optional_with_wifi", "required" (answered as HTTP 403), "upgrade_required", "upgrade_required_with_wifi").
package example.servers;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class Hosts implements Runnable {
    public static final int PORT = 20001;
    public static final int TRACKER_PORT = 80;

    /** One answer of a stand-in server. */
    public static final class Reply {
        public final int code;
        public final String body;
        public final HashMap<String, String> headers = new HashMap<String, String>();
        public byte[] bytes;

        public Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    /** A request received: the host it was sent to, its path, its parameters (query and form body) and its token. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params;
        public final String token;

        Request(String method, String host, String path, Map<String, String> params, String token) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = params;
            this.token = token;
        }

        public String toString() {
            return method + " " + host + path;
        }
    }

    private static boolean started;
    private final ServerSocket socket;

    private Hosts(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this, "hosts-" + port);
        thread.setDaemon(true);
        thread.start();
    }

    /** Starts the servers, once in a process. */
    public static synchronized void start() throws IOException {
        if (started) return;
        new Hosts(PORT);
        new Hosts(TRACKER_PORT);
        started = true;
    }

    public void run() {
        while (true) {
            try {
                final Socket client = socket.accept();
                Thread worker = new Thread(new Runnable() {
                    public void run() {
                        serve(client);
                    }
                });
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n';) if (c != '\r') line.append((char) c);
        return line.toString();
    }

    private static void parse(String pairs, Map<String, String> into) throws IOException {
        for (String pair : pairs.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            String[] first = readLine(in).split(" ");
            HashMap<String, String> headers = new HashMap<String, String>();
            for (String h; (h = readLine(in)).length() > 0;) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(Locale.US), h.substring(colon + 1).trim());
            }
            // An HTTP/1.1 server must accept a request body sent with chunked transfer coding.
            // This stub reads a body only by its Content-Length, so a chunked body goes unread and
            // its form parameters are lost.
            int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
            byte[] body = new byte[length];
            for (int read = 0, n; read < length && (n = in.read(body, read, length - read)) > 0;) read += n;
            String target = first.length > 1 ? first[1] : "/";
            int q = target.indexOf('?');
            HashMap<String, String> params = new HashMap<String, String>();
            if (q >= 0) parse(target.substring(q + 1), params);
            if (String.valueOf(headers.get("content-type")).startsWith("application/x-www-form-urlencoded")) parse(new String(body, "UTF-8"), params);
            String host = String.valueOf(headers.get("host")).replaceFirst(":[0-9]+$", "");
            String auth = headers.get("authorization");
            Request request = new Request(first[0], host, q < 0 ? target : target.substring(0, q), params,
                    auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null);
            Reply reply = answer(request);
            System.out.println("[server] " + request + " " + reply.code);
            write(reply, client.getOutputStream());
            client.close();
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static Reply answer(Request r) {
        if (r.host.startsWith("pandora.federation.")) return FederationServer.answer(r);
        if (r.host.startsWith("eve.")) {
            String status = System.getProperty("servers.eve.status", "ok");
            return new Reply("required".equals(status) ? 403 : 200, "{\"status\":\"" + status + "\"}");
        }
        if (r.host.startsWith("graph.facebook.")) return picture(r.path.split("/")[1]);
        if (r.host.endsWith(".tracker.example")) return new Reply(200, "OK");
        if (r.host.startsWith("update.")) return new Reply(200, "<html><body>Update page</body></html>");
        return new Reply(404, "{}");
    }

    private static void write(Reply r, OutputStream out) throws IOException {
        byte[] bytes = r.bytes != null ? r.bytes : r.body.getBytes("UTF-8");
        StringBuilder head = new StringBuilder("HTTP/1.1 " + r.code + " " + (r.code < 400 ? "OK" : "Error") + "\r\n");
        r.headers.put("Date", httpDate(System.currentTimeMillis()));
        for (Map.Entry<String, String> h : r.headers.entrySet()) head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        head.append("Content-Length: ").append(bytes.length).append("\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes("UTF-8"));
        out.write(bytes);
        out.flush();
    }

    /** A profile picture: a small square in a colour of its own for each player id. */
    private static Reply picture(String id) {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(id.hashCode() & 0xff, (id.hashCode() >> 8) & 0xff, (id.hashCode() >> 16) & 0xff));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        Reply r = new Reply(200, "");
        r.bytes = png.toByteArray();
        r.headers.put("Content-Type", "image/png");
        return r;
    }

    private static String httpDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }
}
