/*
 * Connection that opens a raw output stream or one wrapped in a DataOutputStream; either call may
 * throw IOException.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.net;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract interface OutputConnection
  extends Connection
{
  public abstract DataOutputStream openDataOutputStream()
    throws IOException;
  
  public abstract OutputStream openOutputStream()
    throws IOException;
}
