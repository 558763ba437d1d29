/*
 * IOException subtype for connection failures, with a no-argument constructor and one that takes a
 * message string.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.net;

import java.io.IOException;

public class ConnectionException
  extends IOException
{
	public ConnectionException() {
		
	}
	
	public ConnectionException(final String msg) {
		
	}
}
