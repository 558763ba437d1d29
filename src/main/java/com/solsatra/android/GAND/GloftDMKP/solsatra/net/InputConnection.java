/*
 * Connection that opens a raw input stream or one wrapped in a DataInputStream; either call may
 * throw IOException.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract interface InputConnection
  extends Connection
{
  public abstract DataInputStream openDataInputStream()
    throws IOException;
  
  public abstract InputStream openInputStream()
    throws IOException;
}
