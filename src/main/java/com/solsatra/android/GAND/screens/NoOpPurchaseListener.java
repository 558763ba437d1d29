/*
 * Gives the purchase screen's IAP request a callback that ignores both data and status; the screen
 * argument is unused.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.callback.ResultCallback;

final class NoOpPurchaseListener
  implements ResultCallback
{
  NoOpPurchaseListener(PackPurchaseScreen screen) {}
  
  @Override
  public final void onData(Object data) {}
  
  @Override
  public final void onStatus(int status) {}
}
