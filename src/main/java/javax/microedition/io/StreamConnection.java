/*
 * A two-way stream connection: it joins the writing side with reading from an input stream.
 */
package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;

public interface StreamConnection extends Connection, OutputConnection {
  /**
   * Adds reading to the writing side from OutputConnection.
   */
  public InputStream openInputStream() throws IOException;
}
