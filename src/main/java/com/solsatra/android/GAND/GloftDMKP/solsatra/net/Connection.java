/*
 * Root of the connection interfaces here: ConnectionFactory.open returns this type, and close may
 * throw IOException.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.net;

import java.io.IOException;

public abstract interface Connection
{
  public abstract void close()
    throws IOException;
}
