/*
 * Wraps a java.net.Socket that the constructor connects at once from a socket URL string; every
 * other method reads or changes that socket. The byte option codes of SocketConnection are mapped
 * onto the matching Socket getters and setters, with boolean options passed as 0 or 1.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

public class SocketConnectionImpl implements SocketConnection {

	Socket socket;
	
	public SocketConnectionImpl(String url, int mode) throws IOException {
		// url has the form socket://host:port
		int i = url.indexOf("://");
		int j = url.lastIndexOf(":");
		
		String host = url.substring(i+3, j);
		int port = Integer.parseInt(url.substring(j+1));
		
		// Connects immediately and blocks until the connection succeeds or fails; a host that
		// cannot be resolved throws UnknownHostException.
		socket = new Socket(host, port);
	}
	
	@Override
	public int getSocketOption(byte option) throws SocketException {
		// This initial value is never returned, because every case overwrites it and the default
		// case throws.
		int val = SOCKET_LINGER;
		
		switch (option)
		{
		case SOCKET_TCP_NODELAY:
			// Boolean options are reported as 1 for true and 0 for false.
			val = socket.getTcpNoDelay() ? 1 : 0;
			break;
		case SOCKET_LINGER:
			// getSoLinger returns -1 when lingering is off, and the linger timeout otherwise.
			val = socket.getSoLinger();
			break;
		case SOCKET_KEEPALIVE:
			val = socket.getKeepAlive() ? 1 : 0;
			break;
		case SOCKET_RECV_BUFFER:
			val = socket.getReceiveBufferSize();
			break;
		case SOCKET_SEND_BUFFER:
			val = socket.getSendBufferSize();
			break;
		default:
			throw new IllegalArgumentException();
		}
		
		return val;
	}

	@Override
	public void setSocketOption(byte option, int val) throws SocketException {
		switch (option)
		{
		case SOCKET_TCP_NODELAY:
			// Any nonzero val means true, so both 5 and -1 enable the option.
			socket.setTcpNoDelay(val == 0 ? false : true);
			break;
		case SOCKET_LINGER:
			// A val of 0 turns linger off; a positive val turns it on with that timeout in
			// seconds; a negative val makes setSoLinger throw IllegalArgumentException.
			socket.setSoLinger(val == 0 ? false : true, val);
			break;
		case SOCKET_KEEPALIVE:
			socket.setKeepAlive(val == 0 ? false : true);
			break;
		case SOCKET_RECV_BUFFER:
			socket.setReceiveBufferSize(val);
			break;
		case SOCKET_SEND_BUFFER:
			socket.setSendBufferSize(val);
			break;
		// Codes outside 0 to 4 throw IllegalArgumentException here, as they do in getSocketOption.
		default:
			throw new IllegalArgumentException();
		}
	}

	@Override
	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	@Override
	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	@Override
	public InputStream openInputStream() throws IOException {
		return socket.getInputStream();
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	@Override
	public void close() throws IOException {
		// Closing the socket also closes the streams obtained from it.
		socket.close();
	}

	@Override
	public String getLocalAddress() {
		return socket.getLocalAddress().getHostAddress();
	}

	@Override
	public int getLocalPort() {
		return socket.getLocalPort();
	}
	
	@Override
	public String getRemoteAddress() {
		return socket.getInetAddress().getHostAddress();
	}

	@Override
	public int getRemotePort() {
		return socket.getPort();
	}

}
