package javax.microedition.io;


import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class SocketConnectionImpl implements StreamConnection {
  private Socket socket;

  public SocketConnectionImpl(String url) throws IOException {
    // Host lies between "://" and the last ':', the port follows it
    int schemeEnd = url.indexOf("://");
    int portStart = url.lastIndexOf(":") + 1;
    // The socket connects here, so construction blocks until the connection is made or fails.
    this.socket = new Socket(url.substring(schemeEnd + 3, portStart - 1), Integer.parseInt(url.substring(portStart)));
  }

  public final InputStream openInputStream() throws IOException {
    return this.socket.getInputStream();
  }

  public final DataOutputStream openDataOutputStream() throws IOException {
    // Each call wraps the socket's one output stream in a new DataOutputStream, so bytes from this
    // and from openOutputStream share the same connection.
    return new DataOutputStream(this.socket.getOutputStream());
  }

  public final OutputStream openOutputStream() throws IOException {
    return this.socket.getOutputStream();
  }

  public final void close() throws IOException {
    // Closing the socket also closes both of its streams.
    this.socket.close();
  }
}
