package javax.a.a;

import android.support.v4.app.cr;

public final class a_2 implements cr {
  /**
   * The argument is ignored and close does nothing.
   */
  public a_2(String str) {
  }

  public final void close() {
  }
}
