/*
 * Declares the HTTP operations the connections here offer beyond streams: the method and headers
 * going out, and the status, length, date and headers coming back.
 */
package javax.microedition.io;

import java.io.IOException;
import java.net.ProtocolException;

public interface HttpConnection extends StreamConnection {
  /**
   * The int argument is not used by the implementations here; missing headers read as 0.
   */
  public int getHeaderFieldInt(String name, int defaultValue);

  public void setRequestProperty(String key, String value);

  public long getLength();

  public int getResponseCode() throws IOException;

  public long getDate();

  public void setRequestMethod(String method) throws ProtocolException;

  public String getHeaderField(String name);
}
