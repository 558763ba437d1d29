/*
 * Adapts a java.net URLConnection to the HTTP connection interface. The constructor opens the URL
 * and, when it is HTTP, also keeps an HttpURLConnection view for the method, the status and
 * disconnecting. Headers, length, date and streams go to the URLConnection, so they work for any
 * kind of URL. The method and request properties must be set before a stream is opened or the
 * status is read, because either of those makes the underlying connection connect.
 */
package javax.microedition.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;

public final class HttpConnectionImpl implements HttpConnection {
  private HttpURLConnection httpConnection;
  private URLConnection     urlConnection;

  public HttpConnectionImpl(String url, int mode) throws IOException {
    // openConnection does not connect yet, so headers and the method can still be set after the
    // constructor returns.
    this.urlConnection = new URL(url).openConnection();
    if(this.urlConnection instanceof HttpURLConnection) {
      this.httpConnection = (HttpURLConnection) this.urlConnection;
      // Only HTTP connections get a method, defaulting to GET until setRequestMethod changes it.
      this.httpConnection.setRequestMethod("GET");
    }
    this.urlConnection.setDoInput(true);
    // Output is enabled only when a body stream is requested, before the response is read.
  }

  public final int getHeaderFieldInt(String name, int defaultValue) {
    // The second argument is ignored; a missing or non-numeric header gives 0.
    return this.urlConnection.getHeaderFieldInt(name, 0);
  }

  public final void setRequestProperty(String key, String value) {
    this.urlConnection.setRequestProperty(key, value);
  }

  public final long getLength() {
    // -1 when the length is unknown; widened to long only.
    return this.urlConnection.getContentLength();
  }

  public final int getResponseCode() throws IOException {
    if(this.httpConnection != null) {
      return this.httpConnection.getResponseCode();
    } else {
      // A connection that is not HTTP has no status, so success is reported.
      return 200;
    }
  }

  public final long getDate() {
    return this.urlConnection.getDate();
  }

  public final InputStream openInputStream() throws IOException {
    // For HTTP, a status of 400 or more makes getInputStream throw an IOException; the error body
    // is not read here.
    return this.urlConnection.getInputStream();
  }

  public final DataOutputStream openDataOutputStream() throws IOException {
    // setDoOutput must be called before the stream is taken, and taking it connects, so no request
    // property or method can be set afterwards.
    this.urlConnection.setDoOutput(true);
    return new DataOutputStream(this.urlConnection.getOutputStream());
  }

  public final OutputStream openOutputStream() throws IOException {
    this.urlConnection.setDoOutput(true);
    return this.urlConnection.getOutputStream();
  }

  /**
   * Only HTTP connections are disconnected; others are left as they are.
   */
  public final void close() {
    if(this.httpConnection != null) {
      this.httpConnection.disconnect();
    }
  }

  /**
   * Has no effect on non-HTTP connections; must be called before the connection is opened.
   */
  public final void setRequestMethod(String method) throws ProtocolException {
    if(httpConnection != null) {
      // Once connected, HttpURLConnection rejects a new method with ProtocolException.
      httpConnection.setRequestMethod(method);
    }
  }

  public final String getHeaderField(String name) {
    return this.urlConnection.getHeaderField(name);
  }
}
