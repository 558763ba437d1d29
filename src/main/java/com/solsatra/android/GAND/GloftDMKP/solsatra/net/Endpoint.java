package com.solsatra.android.GAND.GloftDMKP.solsatra.net;

/**
 * Endpoint addressed by host and port.
 */
public abstract interface Endpoint
  extends BaseEndpoint
{
  public abstract String getHost();
  
  public abstract int getPort();
}
