package com.solsatra.android.GAND.GloftDMKP.solsatra.sms;

import com.solsatra.android.GAND.GloftDMKP.solsatra.net.Connection;

import java.io.IOException;

/**
 * Connection for an "sms://&lt;number&gt;[:&lt;port&gt;]" URL (scheme in either case), as opened by
 * ConnectionFactory: it holds the address the messages go to.
 */
public class SmsConnection implements Connection {

	private final String address;
	private final int port;
	private boolean open = true;

	public SmsConnection(String url) throws IOException {
		// The prefix is cut by length only and not compared, which is how "SMS:" also works.
		String rest = url.substring("sms:".length());
		if (rest.startsWith("//")) {
			rest = rest.substring(2);
		}
		int colon = rest.lastIndexOf(':');
		try {
			port = colon < 0 ? 0 : Integer.parseInt(rest.substring(colon + 1));
		} catch (NumberFormatException e) {
			throw new IOException("Invalid port in " + url);
		}
		address = colon < 0 ? rest : rest.substring(0, colon);
	}

	@Override
	public void close() throws IOException {
		open = false;
	}
}
