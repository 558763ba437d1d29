/*
 * Declares close() as the single operation every connection type here shares.
 */
package javax.microedition.io;

import java.io.IOException;

/**
 * MIDP Connection: the base of every connection Connector opens.
 */
public interface Connection {
  public void close() throws IOException;
}
