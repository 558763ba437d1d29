/*
 * Chooses the connection class from the URL's scheme, matched without regard to case, and throws
 * ConnectionNotFoundException for any other scheme.
 */
package javax.microedition.io;

import java.io.IOException;

/**
 * MIDP Connector: opens a connection by URL scheme (http, https, socket, sms).
 */
public final class Connector {
  /** Read and write access, the mode open(String) uses. */
  public static final int READ_WRITE = 3;

  private Connector() {
  }

  public static Connection open(String url) throws IOException {
    // Lower-cased only for matching; the original URL, with its case, is passed to the connection.
    String lower = url.toLowerCase();
    if (lower.startsWith("https://")) {
      return new HttpsConnectionImpl(url, READ_WRITE);
    }
    if (lower.startsWith("http://")) {
      return new HttpConnectionImpl(url, READ_WRITE);
    }
    if (lower.startsWith("socket://")) {
      return new SocketConnectionImpl(url);
    }
    if (lower.startsWith("sms://")) {
      return new NullConnection(url);
    }
    throw new ConnectionNotFoundException();
  }
}
