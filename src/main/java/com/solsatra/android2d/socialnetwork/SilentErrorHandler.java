package com.solsatra.android2d.socialnetwork;

public class SilentErrorHandler
  implements com.google.android.gms.internal.ads.l
{
  /**
   * Ignores every throwable and message passed in.
   */
  public void a(Throwable paramThrowable, String paramString) {}
}
