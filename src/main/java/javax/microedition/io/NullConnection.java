/*
 * Stands in for a connection that has nothing behind it: nothing is opened or released.
 */
package javax.microedition.io;


public final class NullConnection implements Connection {
  /**
   * The argument is ignored and close does nothing.
   */
  public NullConnection(String url) {
  }

  public final void close() {
  }
}
