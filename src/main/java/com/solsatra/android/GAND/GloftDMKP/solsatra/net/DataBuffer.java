/*
 * Byte buffer that is read and written through the inherited DataInput and DataOutput methods,
 * plus calls for its length, position, text form, raw bytes, appending an array slice and copying
 * another buffer.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.net;

import java.io.DataInput;
import java.io.DataOutput;

public abstract interface DataBuffer
  extends DataInput, DataOutput
{
  public abstract void setLength(int paramInt);
  
  public abstract void copyFrom(DataBuffer paramDataBuffer);
  
  public abstract void setText(String paramString);
  
  public abstract String getText();
  
  public abstract void appendBytes(byte[] paramArrayOfByte, int paramInt1, int paramInt2);
  
  public abstract byte[] getBytes();
  
  public abstract int getLength();
  
  public abstract int getPosition();
  
  public abstract void reset();
}
