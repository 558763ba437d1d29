package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;

public interface g extends Connection, h {
  /**
   * Adds reading to the writing side from h.
   */
  public InputStream YO() throws IOException;
}
