/*
 * StreamConnection that also reports an int status, either overall or for an int argument.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.net;

public abstract interface DataChannel
  extends StreamConnection
{
  public abstract int getStatus();
  
  public abstract int getStatusFor(int paramInt);
}
