/*
 * Reports a secure connection's protocol, cipher suite and peer host as strings, along with its
 * SecureChannel.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.net;

public abstract interface SecurityInfo
{
  public abstract com.solsatra.android.GAND.GloftDMKP.solsatra.security.SecureChannel getChannel();
  
  public abstract String getProtocol();
  
  public abstract String getCipherSuite();
  
  public abstract String getPeerHost();
}
