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
  private URLConnection      bwY;
  private HttpsURLConnection bxa;
  private boolean            zN = false;


  public HttpsConnectionImpl(String url, int response) throws IOException {
    try {
      // Below API 16 a plain TLS context is installed; newer systems get the factory that pins
      // TLSv1.2.
      if(Build.VERSION.SDK_INT < 16) {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, null, new SecureRandom());
        // Sets the process-wide default, so every later HttpsURLConnection uses this factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
      } else {
        HttpsURLConnection.setDefaultSSLSocketFactory(new Tls12SocketFactory());
      }
    } catch(Exception error) {
      error.printStackTrace();
    }
    this.bwY = new URL(url).openConnection();
    if(this.bwY instanceof HttpsURLConnection) {
      this.bxa = (HttpsURLConnection) this.bwY;
    }
    this.bwY.setDoInput(true);
  }

  public final int getHeaderFieldInt(String name, int defaultValue) {
    // The second argument is ignored; a missing or non-numeric header gives 0.
    return this.bwY.getHeaderFieldInt(name, 0);
  }

  public final void setRequestProperty(String key, String value) {
    this.bwY.setRequestProperty(key, value);
  }

  public final long getLength() {
    return (long) this.bwY.getContentLength();
  }

  public final int getResponseCode() throws IOException {
    if(this.bxa != null) {
      return this.bxa.getResponseCode();
    } else {
      // A connection that is not HTTPS has no status code here, so success is reported.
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

  public final void close() {
    // Only HTTPS connections are disconnected.
    if(this.bxa != null) {
      this.bxa.disconnect();
    }
  }

  /**
   * No effect unless the URL opened an HTTPS connection.
   */
  public final void setRequestMethod(String method) throws ProtocolException {
    if(bxa != null) {
      bxa.setRequestMethod(method);
    }
  }

  public final String getHeaderField(String name) {
    return this.bwY.getHeaderField(name);
  }
}
