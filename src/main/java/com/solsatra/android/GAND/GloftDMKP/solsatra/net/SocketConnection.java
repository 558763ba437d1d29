/*
 * Stream connection over a socket, using byte option codes 0 to 4 for the option getter and
 * setter, and giving the local and remote addresses as strings.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.net;

import java.net.SocketException;

public abstract interface SocketConnection extends StreamConnection
{
  /**
   * SocketConnectionImpl maps these codes onto the matching java.net.Socket options and rejects
   * any other byte value.
   */
  public static final byte SOCKET_TCP_NODELAY = 0;
  public static final byte SOCKET_LINGER = 1;
  public static final byte SOCKET_KEEPALIVE = 2;
  public static final byte SOCKET_RECV_BUFFER = 3;
  public static final byte SOCKET_SEND_BUFFER = 4;
  
  public abstract int getSocketOption(byte option) throws SocketException;
  
  public abstract void setSocketOption(byte option, int val) throws SocketException;
  
  public abstract String getLocalAddress();
  
  public abstract int getLocalPort();
  
  public abstract String getRemoteAddress();
  
  public abstract int getRemotePort();
}
