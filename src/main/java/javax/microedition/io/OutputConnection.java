/*
 * The writing side of a connection: a caller asks for a raw or data output stream, and either call
 * may fail with IOException.
 */
package javax.microedition.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public interface OutputConnection extends Connection {
  public DataOutputStream openDataOutputStream() throws IOException;

  /**
   * Raw stream; openDataOutputStream wraps the same stream.
   */
  public OutputStream openOutputStream() throws IOException;
}
