package javax.a.a;


public final class a_2 implements javax.microedition.io.Connection {
  /**
   * The argument is ignored and close does nothing.
   */
  public a_2(String str) {
  }

  public final void close() {
  }
}
