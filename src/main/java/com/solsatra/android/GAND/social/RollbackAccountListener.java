/*
 * Listener for the dialog shown by PromoManager2.requestSwitch: onOpen clears retryPending,
 * records analytics event 31 and shows the restart dialog, while onClose records event 29.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class RollbackAccountListener
  implements StateListener
{
  @Override
  public final void onOpen()
  {
    PromoManager2.retryPending = false;
    Analytics.trackEvent(31);
    RmsManager.showRestartDialog(false);
  }

  @Override
  public final void onClose()
  {
    Analytics.trackEvent(29);
  }
}
