/*
 * HttpConnection that adds getSecurityInfo and redeclares getPort2 with the same signature.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.net;

public abstract interface HttpsConnection
  extends HttpConnection
{
  public abstract SecurityInfo getSecurityInfo();
  
  public abstract int getPort2();
}
