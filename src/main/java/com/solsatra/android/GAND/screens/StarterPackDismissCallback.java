/*
 * A dialog listener that records analytics event 31 when opened and does nothing on close; its
 * constructor ignores its argument.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class StarterPackDismissCallback implements StateListener {

   StarterPackDismissCallback(StarterPackResponseHandler handler) {}

   @Override
   public final void onClose() {}

   @Override
   public final void onOpen() {
      Analytics.track(31);
   }
}
