package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;

public interface g extends Connection, OutputConnection {
  /**
   * Adds reading to the writing side from OutputConnection.
   */
  public InputStream YO() throws IOException;
}
