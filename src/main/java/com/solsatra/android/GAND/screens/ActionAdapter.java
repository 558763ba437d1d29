/*
 * StateListener whose open and close callbacks each log a different analytics event; the
 * constructor ignores its ShopState argument and keeps no state.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class ActionAdapter
  implements StateListener
{
  ActionAdapter(ShopState paramCashShopPanel)
  {
  }
  
  @Override
  public final void onOpen() {
    Analytics.logEvent(31);
  }
  
  @Override
  public final void onClose() {
    Analytics.logEvent(29);
  }
}
