/*
 * StreamConnection that also reports the content type, content encoding and content length.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.net;

public abstract interface ResponseInfo
  extends StreamConnection
{
  public abstract String getContentType();
  
  public abstract String getContentEncoding();
  
  public abstract long getContentLength();
}
