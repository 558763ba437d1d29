/*
 * Connection that also reports a host string and an int port.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.net;

public abstract interface Endpoint
  extends Connection
{
  public abstract String getHost();
  
  public abstract int getPort();
}
