package javax.microedition.io;


public final class a_2 implements Connection {
  /**
   * The argument is ignored and close does nothing.
   */
  public a_2(String str) {
  }

  public final void close() {
  }
}
