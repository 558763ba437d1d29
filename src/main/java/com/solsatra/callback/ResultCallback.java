/*
 * Callback receiving an integer status and a data object separately.
 */
package com.solsatra.callback;

public interface ResultCallback {
  void onStatus(int status);
  
  void onData(Object data);
}
