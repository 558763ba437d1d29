// Stand-in for the network between the game and its servers (the *.example hosts): decides whether a
// request is answered in-process by the stand-in servers of this package or sent to a host of this
// machine. Setting: Java system property "servers.host" - unset or "inprocess": answered in-process,
// no socket; otherwise the host[:port] of this machine that every *.example host is replaced by.
package example.servers;

import java.net.URI;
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

        public Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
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
            Reply r = new Reply(200, "{\"status\":\"ok\"}");
            r.headers.put("Date", httpDate(System.currentTimeMillis()));
            return r;
        }
        if (h.contains("tracker")) return new Reply(200, "OK");
        if (h.startsWith("config")) return new Reply(200, "{}");
        return new Reply(404, "");
    }

    public static String httpDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }
}
