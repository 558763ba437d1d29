package javax.microedition.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public interface OutputConnection extends Connection {
  public DataOutputStream YP() throws IOException;

  /**
   * Raw stream; YP wraps the same stream.
   */
  public OutputStream YQ() throws IOException;
}
