/*
 * Declares a single no-argument onComplete method for implementers to use as a completion
 * notification.
 */
package com.solsatra.android.GAND.engine;

public interface Callback {
   void onComplete();
}
