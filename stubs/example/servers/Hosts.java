// Stand-in for the network between the game and its servers (the *.example hosts): decides whether a
// request is answered in-process by the stand-in servers of this package or sent to a host of this
// machine. Setting: Java system property "servers.host" - unset or "inprocess": answered in-process,
// no socket; otherwise the host[:port] of this machine that every *.example host is replaced by.
// Setting "servers.eve.status": the version status Eve answers (default "ok" = no update; "optional",
// "optional_with_wifi", "required" (answered as HTTP 403), "upgrade_required", "upgrade_required_with_wifi").
package example.servers;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public final class Hosts {
    public static final String SETTING = "servers.host";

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

    /** A connection to the URL: answered in-process for *.example hosts, else opened to the setting's host. */
    public static URLConnection open(final URL url) throws IOException {
        if (!inProcess(url.toString())) return new URL(resolve(url.toString())).openConnection();
        return new HttpURLConnection(url) {
            private Reply reply;
            private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

            private Reply reply() {
                if (reply == null) {
                    String body = sent.size() > 0 ? new String(sent.toByteArray()) : null;
                    reply = call(getRequestMethod(), url.toString(), body);
                }
                return reply;
            }

            public void connect() {
                connected = true;
            }

            public void disconnect() {
            }

            public boolean usingProxy() {
                return false;
            }

            public java.io.OutputStream getOutputStream() {
                return sent;
            }

            public int getResponseCode() {
                return reply().code;
            }

            public String getResponseMessage() {
                return reply().code < 400 ? "OK" : "Error";
            }

            public String getHeaderField(String name) {
                for (String key : reply().headers.keySet()) if (key.equalsIgnoreCase(name)) return reply().headers.get(key);
                return null;
            }

            public int getContentLength() {
                Reply r = reply();
                return r.bytes != null ? r.bytes.length : r.body.length();
            }

            private InputStream bodyStream() throws IOException {
                Reply r = reply();
                return new ByteArrayInputStream(r.bytes != null ? r.bytes : r.body.getBytes("UTF-8"));
            }

            public InputStream getInputStream() throws IOException {
                if (reply().code >= 400) throw new IOException("HTTP " + reply().code + " from " + url);
                return bodyStream();
            }

            public InputStream getErrorStream() {
                try {
                    return reply().code >= 400 ? bodyStream() : null;
                } catch (IOException e) {
                    return null;
                }
            }
        };
    }

    private Hosts() {
    }

    private static String host(String url) {
        try {
            String h = new URI(url).getHost();
            return h == null ? "" : h;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean inProcess(String url) {
        String setting = System.getProperty(SETTING, "inprocess");
        return "inprocess".equals(setting) && host(url).endsWith(".example");
    }

    /** The URL to open: a *.example host is replaced by the setting's host when one is set. */
    public static String resolve(String url) {
        String setting = System.getProperty(SETTING, "inprocess");
        String h = host(url);
        if ("inprocess".equals(setting) || !h.endsWith(".example")) return url;
        try {
            URI u = new URI(url);
            String rest = url.substring(url.indexOf(h) + h.length());
            if (u.getPort() != -1) rest = rest.substring(rest.indexOf(':') + 1).replaceFirst("^[0-9]+", "");
            return u.getScheme() + "://" + setting + rest;
        } catch (Exception e) {
            return url;
        }
    }

    /** Answers a plain HTTP request to a *.example host in-process. */
    public static Reply call(String method, String url, String body) {
        String h = host(url);
        if (h.startsWith("eve.")) {
            // Eve: server time in the Date header, and the version status of this build.
            String status = System.getProperty("servers.eve.status", "ok");
            Reply r = new Reply("required".equals(status) ? 403 : 200, "{\"status\":\"" + status + "\"}");
            r.headers.put("Date", httpDate(System.currentTimeMillis()));
            return r;
        }
        if (h.startsWith("graph.facebook.")) return picture(url);
        if (h.contains("tracker")) return new Reply(200, "OK");
        if (h.startsWith("update.")) return new Reply(200, "<html><body>Update page</body></html>");
        if (h.startsWith("config")) return new Reply(200, "{}");
        return new Reply(404, "");
    }

    /** A profile picture: a small square in a colour of its own for each player id. */
    private static Reply picture(String url) {
        String[] parts = url.split("/");
        String id = parts.length > 3 ? parts[3] : "";
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(id.hashCode() & 0xff, (id.hashCode() >> 8) & 0xff, (id.hashCode() >> 16) & 0xff));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        Reply r = new Reply(200, "");
        r.bytes = png.toByteArray();
        r.headers.put("Content-Type", "image/png");
        return r;
    }

    public static String httpDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }
}
