/*
 * Result callback for the profile refresh that looks for banning: on data and on an error status
 * alike it logs the outcome and sets StateLogo.federationWaiting to false, so either reply clears
 * the flag.
 */
package com.solsatra.android.GAND.state;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

final class LogoBanListener implements ResultCallback {
   LogoBanListener(FederationInitCallback owner) {
   }

   @Override
   public final void onData(Object result) {
      Log2.reservedLog("State_Logo: Standard Profile refreshed to look for banning");
      StateLogo.federationWaiting = false;
   }

   @Override
   public final void onStatus(int errorCode) {
      Log2.reservedLog("State_Logo: Error when refreshing Standard Profile");
      StateLogo.federationWaiting = false;
   }
}
