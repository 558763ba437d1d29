/*
 * Adapts java.net.URLConnection to HttpConnection. The constructor only creates the connection
 * object; the network request happens on the first call that needs the response, such as
 * getResponseCode or openInputStream. The mode is kept so openOutputStream can apply the write bit
 * just before it fetches the body stream. The method, status, port and disconnect calls need the
 * HttpURLConnection cast and fall back to fixed defaults when the URL did not yield one. Callers
 * must set the method and properties, and write any body, before reading the response.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;

public class HttpConnectionImpl implements HttpConnection {
	
	URLConnection urlConnection;
	
	/**
	 * This is the same object as urlConnection when that is an HttpURLConnection, and null
	 * otherwise; every use checks for null first.
	 */
	HttpURLConnection httpConnection;
	
	int mode;
	
	/**
	 * A malformed url throws MalformedURLException, which is an IOException; openConnection does
	 * not contact the server.
	 */
	public HttpConnectionImpl(String url, int mode) throws IOException {
		 URL u = new URL(url);
		 urlConnection = u.openConnection();
		 
		 if(urlConnection instanceof HttpURLConnection) {
			 httpConnection = (HttpURLConnection)urlConnection;
			 httpConnection.setRequestMethod(METHOD_GET);
		 }
		 
		 // setDoInput and setDoOutput must be called before the connection is made, or
		 // URLConnection throws IllegalStateException. Output is enabled only when
		 // openOutputStream asks for it, so a request without a body keeps its method.
		 urlConnection.setDoInput((mode & 1) != 0);
		 // For MODE_READ_WRITE (3), 3 & 1 = 1 has just enabled input and 3 & 2 = 2 will enable
		 // output later; for MODE_READ (1) the write bit is 0.
		 this.mode = mode;
	}

	@Override
	public int getHeaderFieldInt(String name, int Default) {
		return urlConnection.getHeaderFieldInt(name, Default);
	}

	@Override
	public long getHeaderFieldDate(String name, long Default) {
		return urlConnection.getHeaderFieldDate(name, Default);
	}

	@Override
	public String getContentType() {
		return urlConnection.getContentType();
	}

	@Override
	public String getHeaderField(int n) {
		return urlConnection.getHeaderField(n);
	}

	@Override
	public void setRequestMethod(String method) throws ProtocolException {
		 // On a non-HTTP connection the new method is silently ignored, and getRequestMethod keeps
		 // reporting GET.
		 if(httpConnection != null) {
			 httpConnection.setRequestMethod(method);
		 }
	}

	@Override
	public void setRequestProperty(String field, String newValue) {
		 urlConnection.setRequestProperty(field, newValue);
	}

	@Override
	public String getHeaderFieldKey(int n) {
		return urlConnection.getHeaderFieldKey(n);
	}

	@Override
	public String getRequestProperty(String field) {
		 return urlConnection.getRequestProperty(field);
	}

	@Override
	public void close() {
		// Only HTTP connections are disconnected, and streams handed out earlier are not closed
		// here.
		if(httpConnection != null) {
			httpConnection.disconnect();
		}
	}

	@Override
	public String getContentEncoding() {
		return urlConnection.getContentEncoding();
	}

	@Override
	public String getHeaderFieldByName(String name) {
		return urlConnection.getHeaderField(name);
	}

	@Override
	public long getContentLength() {
		// URLConnection reports an int, which is -1 when the length is unknown; it is widened to
		// long unchanged.
		return urlConnection.getContentLength();
	}

	@Override
	public String getURL() {
		return urlConnection.getURL().toString();
	}

	@Override
	public String getProtocol2() {
		return urlConnection.getURL().getProtocol();
	}

	@Override
	public String getHost2() {
		return urlConnection.getURL().getHost();
	}

	@Override
	public String getFile2() {
		return urlConnection.getURL().getFile();
	}

	@Override
	public String getRef2() {
		return urlConnection.getURL().getRef();
	}

	@Override
	public String getQuery2() {
		return urlConnection.getURL().getQuery();
	}

	@Override
	public int getPort2() {
		return httpConnection != null ? httpConnection.getURL().getPort() : 0;
	}

	@Override
	public String getRequestMethod() {
		return httpConnection != null ? httpConnection.getRequestMethod() : METHOD_GET;
	}

	@Override
	public int getResponseCode() throws IOException {
		// Without an HttpURLConnection, the values 200 and "OK" are reported without any request
		// being made.
		return httpConnection != null ? httpConnection.getResponseCode() : HTTP_OK;
	}

	@Override
	public String getResponseMessage() throws IOException {
		return httpConnection != null ? httpConnection.getResponseMessage() : "OK";
	}

	@Override
	public long getExpiration() {
		return urlConnection.getExpiration();
	}

	@Override
	public long getDate() {
		return urlConnection.getDate();
	}

	@Override
	public long getLastModified() {
		return urlConnection.getLastModified();
	}

	@Override
	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	@Override
	public InputStream openInputStream() throws IOException {
		// Sends the request if needed; for an HTTP error status the platform throws an IOException
		// instead of returning a stream.
		return urlConnection.getInputStream();
	}

	@Override
	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		// This must run before the request is sent, because once the connection is made
		// setDoOutput throws IllegalStateException. With MODE_READ, 1 & 2 = 0 turns output off and
		// getOutputStream then fails.
		urlConnection.setDoOutput((mode & 2) != 0);
		return urlConnection.getOutputStream();
	}

}
