/*
 * Adapts a java.net URLConnection for https URLs. It first sets the process-wide default TLS
 * socket factory and then opens the URL. The method, the status and disconnecting go to the
 * HttpsURLConnection view, and everything else goes to the URLConnection. Because the factory is
 * the process default, every new instance sets it again before opening, and the setting also
 * applies to all later HTTPS connections in the process. If setting up TLS fails, the failure is
 * printed and the URL still opens with whatever default was already in place.
 */
package javax.microedition.io;

import android.os.Build;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public final class HttpsConnectionImpl implements HttpConnection {
  private URLConnection      urlConnection;
  private HttpsURLConnection httpsConnection;
  private boolean            logging = false;


  public HttpsConnectionImpl(String url, int mode) throws IOException {
    try {
      // Below API 16 a plain TLS context is installed; newer systems get the factory that pins
      // TLSv1.2.
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key and trust managers make the context use the platform's defaults.
        sslContext.init(null, null, new SecureRandom());
        // Sets the process-wide default, so every later HttpsURLConnection uses this factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
      } else {
        HttpsURLConnection.setDefaultSSLSocketFactory(new Tls12SocketFactory());
      }
    } catch(Exception error) {
      error.printStackTrace();
    }
    // Opened after the factory is set, because an HttpsURLConnection takes the default factory
    // when it is created.
    this.urlConnection = new URL(url).openConnection();
    if(this.urlConnection instanceof HttpsURLConnection) {
      this.httpsConnection = (HttpsURLConnection) this.urlConnection;
    }
    // openConnection has not connected yet, so the method and headers can still be changed.
    this.urlConnection.setDoInput(true);
  }

  public final int getHeaderFieldInt(String name, int defaultValue) {
    // The second argument is ignored; a missing or non-numeric header gives 0.
    return this.urlConnection.getHeaderFieldInt(name, 0);
  }

  public final void setRequestProperty(String key, String value) {
    this.urlConnection.setRequestProperty(key, value);
  }

  public final long getLength() {
    return this.urlConnection.getContentLength();
  }

  public final int getResponseCode() throws IOException {
    if(this.httpsConnection != null) {
      return this.httpsConnection.getResponseCode();
    } else {
      // A connection that is not HTTPS has no status code here, so success is reported.
      return 200;
    }
  }

  public final long getDate() {
    return this.urlConnection.getDate();
  }

  public final InputStream openInputStream() throws IOException {
    // For HTTPS, a status of 400 or more makes getInputStream throw an IOException.
    return this.urlConnection.getInputStream();
  }

  public final DataOutputStream openDataOutputStream() throws IOException {
    // setDoOutput must come before the stream is taken, and taking it connects the connection.
    this.urlConnection.setDoOutput(true);
    return new DataOutputStream(this.urlConnection.getOutputStream());
  }

  public final OutputStream openOutputStream() throws IOException {
    this.urlConnection.setDoOutput(true);
    return this.urlConnection.getOutputStream();
  }

  public final void close() {
    // Only HTTPS connections are disconnected.
    if(this.httpsConnection != null) {
      this.httpsConnection.disconnect();
    }
  }

  /**
   * No effect unless the URL opened an HTTPS connection.
   */
  public final void setRequestMethod(String method) throws ProtocolException {
    if(httpsConnection != null) {
      // Once connected, the connection rejects a new method with ProtocolException.
      httpsConnection.setRequestMethod(method);
    }
  }

  public final String getHeaderField(String name) {
    return this.urlConnection.getHeaderField(name);
  }
}
