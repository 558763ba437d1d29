/*
 * Receives the bytes read, or null data with the exception when loading fails.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util.loader;

public interface LoadCallback {
  public void onLoaded(byte[] data, Exception ex);
}
