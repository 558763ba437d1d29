/*
 * Logs analytics event 31 when the bundle dialog triggers onOpen; onClose does nothing and the
 * screen argument is not kept.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class PurchaseDismissListener
  implements StateListener
{
  PurchaseDismissListener(PackPurchaseScreen screen) {}
  
  @Override
  public final void onClose() {}
  
  @Override
  public final void onOpen()
  {
    Analytics.logEvent(31);
  }
}
