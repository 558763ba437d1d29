/*
 * Single-method callback that hands its implementer a boolean outcome.
 */
package com.solsatra.callback;

public interface FlagCallback {
  void onFlag(boolean result);
}
