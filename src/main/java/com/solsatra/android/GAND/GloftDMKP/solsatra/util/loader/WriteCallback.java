/*
 * Told when an asynchronous write ends, with null on success or the failure.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util.loader;

public interface WriteCallback {
  public void onWritten(Exception ex);
}
