/*
 * SocketConnection that also returns a SecurityInfo for the connection.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.net;

public abstract interface SecureConnection
  extends SocketConnection
{
  public abstract SecurityInfo getSecurityInfo();
}
