/*
 * An SSLSocketFactory that builds every socket through a default TLS context and then limits SSL
 * sockets to TLSv1.2. Each createSocket overload forwards its arguments unchanged to the wrapped
 * factory and passes the result through limitToTls12. Cipher-suite queries go straight to the
 * wrapped factory.
 */
package javax.microedition.io;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class Tls12SocketFactory extends SSLSocketFactory {
  /**
   * Set once in the constructor; every socket and cipher list comes from it.
   */
  private SSLSocketFactory delegate;

  public Tls12SocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
    // getInstance("TLS") throws NoSuchAlgorithmException when no provider offers TLS, and init can
    // throw KeyManagementException; both leave the constructor to the caller.
    SSLContext context = SSLContext.getInstance("TLS");
    // Default key managers, trust managers and random source are used.
    context.init(null, null, null);
    // The protocol limit is not set on this factory; each socket gets it in limitToTls12 after it
    // is created.
    this.delegate = context.getSocketFactory();
  }

  // Limits SSL sockets to TLSv1.2
  private static Socket limitToTls12(Socket socket) {
    // Plain sockets pass through unchanged; a null stays null.
    if(socket != null && (socket instanceof SSLSocket)) {
      ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
    }
    return socket;
  }

  public final Socket createSocket(String host, int port) throws IOException {
    return limitToTls12(this.delegate.createSocket(host, port));
  }

  public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
    return limitToTls12(this.delegate.createSocket(host, port, localHost, localPort));
  }

  public final Socket createSocket(InetAddress host, int port) throws IOException {
    return limitToTls12(this.delegate.createSocket(host, port));
  }

  public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
    return limitToTls12(this.delegate.createSocket(address, port, localAddress, localPort));
  }

  /**
   * Wraps an existing socket, so sockets layered over proxies get the same protocol limit.
   */
  public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
    // Setting the enabled protocols before the handshake starts is what makes the limit take
    // effect on this socket.
    return limitToTls12(this.delegate.createSocket(socket, host, port, autoClose));
  }

  public final String[] getDefaultCipherSuites() {
    // Cipher lists come straight from the wrapped factory and are not filtered.
    return this.delegate.getDefaultCipherSuites();
  }

  public final String[] getSupportedCipherSuites() {
    return this.delegate.getSupportedCipherSuites();
  }
}
