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
  private HttpURLConnection bwZ;
  private URLConnection     bwY;

  public HttpConnectionImpl(String url, int response) throws IOException {
    this.bwY = new URL(url).openConnection();
    if(this.bwY instanceof HttpURLConnection) {
      this.bwZ = (HttpURLConnection) this.bwY;
      // Only HTTP connections get a method, defaulting to GET until setRequestMethod changes it.
      this.bwZ.setRequestMethod("GET");
    }
    this.bwY.setDoInput(true);
    // Output is enabled only when a body stream is requested, before the response is read.
  }

  public final int getHeaderFieldInt(String name, int defaultValue) {
    // The second argument is ignored; a missing or non-numeric header gives 0.
    return this.bwY.getHeaderFieldInt(name, 0);
  }

  public final void setRequestProperty(String key, String value) {
    this.bwY.setRequestProperty(key, value);
  }

  public final long getLength() {
    // -1 when the length is unknown; widened to long only.
    return (long) this.bwY.getContentLength();
  }

  public final int getResponseCode() throws IOException {
    if(this.bwZ != null) {
      return this.bwZ.getResponseCode();
    } else {
      return 200;
    }
  }

  public final long getDate() {
    return this.bwY.getDate();
  }

  public final InputStream openInputStream() throws IOException {
    return this.bwY.getInputStream();
  }

  public final DataOutputStream openDataOutputStream() throws IOException {
    this.bwY.setDoOutput(true);
    return new DataOutputStream(this.bwY.getOutputStream());
  }

  public final OutputStream openOutputStream() throws IOException {
    this.bwY.setDoOutput(true);
    return this.bwY.getOutputStream();
  }

  /**
   * Only HTTP connections are disconnected; others are left as they are.
   */
  public final void close() {
    if(this.bwZ != null) {
      this.bwZ.disconnect();
    }
  }

  /**
   * Has no effect on non-HTTP connections; must be called before the connection is opened.
   */
  public final void setRequestMethod(String method) throws ProtocolException {
    if(bwZ != null) {
      bwZ.setRequestMethod(method);
    }
  }

  public final String getHeaderField(String name) {
    return this.bwY.getHeaderField(name);
  }
}
