/*
 * Connection that exchanges DataBuffer objects. Buffers are created from an int, optionally with a
 * name, or from a byte array and an int. They are then passed to sendBuffer or filled by
 * receiveBuffer, while getCount and getAvailable return int counts.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.net;

public abstract interface MessageConnection
  extends Connection
{
  public abstract int getCount();
  
  public abstract DataBuffer createBuffer(int paramInt);
  
  public abstract DataBuffer createNamedBuffer(int paramInt, String paramString);
  
  public abstract DataBuffer createBufferFromBytes(byte[] paramArrayOfByte, int paramInt);
  
  public abstract DataBuffer createNamedBufferFromBytes(byte[] paramArrayOfByte, int paramInt, String paramString);
  
  public abstract void sendBuffer(DataBuffer paramDataBuffer);
  
  public abstract void receiveBuffer(DataBuffer paramDataBuffer);
  
  public abstract int getAvailable();
}
