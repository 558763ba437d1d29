/*
 * Error callback whose onError ignores both the throwable and the message.
 */
package com.solsatra.android2d.socialnetwork;

public class SilentErrorHandler
  implements com.google.android.gms.internal.ads.ErrorCallback
{
  public void onError(Throwable paramThrowable, String paramString) {}
}
