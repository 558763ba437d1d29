package com.solsatra.android.GAND.state;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

/**
 * Result of the datacenter list the logo state asks for while it waits for the federation; the
 * federation worker keeps the list itself, the logo state only logs the outcome.
 */
final class DatacenterCallback implements ResultCallback {
   @Override
   public final void onData(Object result) {
      // Only logs the outcome; the federation worker keeps the list, so the result is not stored
      // here.
      Log2.reservedLog("State_Logo: datacenter list received");
   }

   @Override
   public final void onStatus(int errorCode) {
      // Failure is only logged.
      Log2.reservedLog("State_Logo: datacenter list failed " + errorCode);
   }
}
