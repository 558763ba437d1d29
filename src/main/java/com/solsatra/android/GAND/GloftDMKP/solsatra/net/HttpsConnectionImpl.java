/*
 * Adapts javax.net.ssl.HttpsURLConnection to HttpsConnection the same way HttpConnectionImpl
 * adapts HTTP, with one extra step. Each constructor call first replaces the process-wide default
 * SSL socket factory, and every HttpsURLConnection created afterwards picks it up, not only this
 * one. Input follows the mode's read bit at construction and output follows its write bit in
 * openOutputStream, so the method, properties and body must be handled before the response is
 * read. When logging is true, each accessor evaluates its delegate call twice, once for the log
 * line and once for the result. getSecurityInfo always throws.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.net;

import android.os.Build;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpsConnectionImpl implements HttpsConnection {
	
    /**
     * Every forwarded call uses this reference; httpsConnection below is the same object cast, or
     * null when openConnection returned another type.
     */
    URLConnection connection;
    HttpsURLConnection httpsConnection;
    int mode;

    /**
     * This field is package-private and false at construction, and no method in this class changes
     * it.
     */
    boolean logging = false;
	
    /**
     * installSocketFactory runs before openConnection because an HttpsURLConnection reads the
     * default factory when it is created; a connection created first would keep the previous
     * factory.
     */
    public HttpsConnectionImpl(final String url, final int mode) throws IOException {
        installSocketFactory();

        final URL u = new URL(url);
        connection = u.openConnection();

        if (connection instanceof HttpsURLConnection) {
        	httpsConnection = (HttpsURLConnection)connection;
        } 

        // For MODE_READ_WRITE (3), 3 & 1 = 1 turns input on now, while output waits for
        // openOutputStream.
        connection.setDoInput((mode & 1) != 0);
        // Output is enabled only when openOutputStream asks for it, so a request without a body
        // keeps its method.
        this.mode = mode;
        
        if(logging) {
        	if(httpsConnection != null) {
        		Log.d("HttpsConnectionImpl", "HttpsConnectionIml.Https openconnect OKKKKKKKKKK");
        	}else {
        		Log.d("HttpsConnectionImpl", "HttpsConnectionIml.Https openconnect FAILLLLLLLL");
        	}
    	}
    }
    
	/**
	 * The method is static and global: every call changes the default for the whole process, so
	 * connections made elsewhere in the process are affected too.
	 */
	private static void installSocketFactory() {
        try {
			// Below API level 16, a plain "TLS" context is used; from API 16 on, the TLSv1.2 factory javax.microedition.io.Tls12SocketFactory
			// is used instead.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	            // The context and its factory are created fresh on each call, and nothing here
	            // caches them.
	            final SSLContext sslc = SSLContext.getInstance("TLS");
	            // default trust managers verify the server's certificate chain
	            sslc.init(null, null, new SecureRandom());
	            HttpsURLConnection.setDefaultSSLSocketFactory(sslc.getSocketFactory());
			}else {
				// A new factory object is installed on every construction.
				HttpsURLConnection.setDefaultSSLSocketFactory(new javax.microedition.io.Tls12SocketFactory());
			}
		
        } catch (Exception ex) {
			// Any failure is printed and swallowed, so construction continues with whatever
			// default factory was already installed.
			ex.printStackTrace();
		}
    }
    
	@Override
	public int getHeaderFieldInt(String name, int Default) {
		// With logging on, the delegate is called twice; both calls read the same response
		// headers.
		if(logging) {
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.getHeaderFieldInt:::"+connection.getHeaderFieldInt(name, Default));
		}
		return connection.getHeaderFieldInt(name, Default);
	}

	@Override
	public long getHeaderFieldDate(String name, long Default) {
		if(logging) {
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.getHeaderFieldDate::"+connection.getHeaderFieldDate(name, Default));
		}
		return connection.getHeaderFieldDate(name, Default);
	}

	@Override
	public String getContentType() {
		if(logging) {
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.getType"+connection.getContentType());
		}
		return connection.getContentType();
	}

	@Override
	public String getHeaderField(int n) {
		if(logging) {
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.getHeaderField"+connection.getHeaderField(n));
		}
		return connection.getHeaderField(n);
	}

	@Override
	public void setRequestMethod(String method) throws ProtocolException {
		// Non-HTTPS connections ignore the new method, and getRequestMethod then reports GET.
		if(httpsConnection != null) {
			if(logging) {
				Log.d("HttpsConnectionImpl", "HttpsConnectionIml.setRequestMethod:::"+method);
			}
			httpsConnection.setRequestMethod(method);
		}
	}

	@Override
	public void setRequestProperty(String field, String newValue) {
		if(logging) {
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.setRequestProperty::::"+field+":::"+newValue);
		}
		connection.setRequestProperty(field, newValue);
	}

	@Override
	public String getHeaderFieldKey(int n) {
		if(logging) {
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.getHeaderFieldKey:::"+connection.getHeaderFieldKey(n));
		}
		return connection.getHeaderFieldKey(n);
	}

	@Override
	public String getRequestProperty(String field) {
		if(logging) {
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.getRequestProperty:::"+connection.getRequestProperty(field));
		}
		return connection.getRequestProperty(field);
	}

	@Override
	public void close() {
		// Only HTTPS connections are disconnected, and streams obtained earlier are not closed
		// here.
		if(httpsConnection != null) {
			if(logging) {
				Log.d("HttpsConnectionImpl", "HttpsConnectionIml.close");
			}
			httpsConnection.disconnect();
		}
	}

	@Override
	public String getContentEncoding() {
		if(logging) {
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.getEncoding:::"+connection.getContentEncoding());
		}
		return connection.getContentEncoding();
	}

	@Override
	public String getHeaderFieldByName(String name) {
		if(logging) {
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.getHeaderField:::"+connection.getHeaderField(name));
		}
		return connection.getHeaderField(name);
	}

	@Override
	public long getContentLength() {
		if(logging) {
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.getLength::::"+connection.getContentLength());
		}
		// Returns -1 when the length is unknown; the int from URLConnection is widened to long.
		return connection.getContentLength();
	}

	@Override
	public String getURL() {
		if(logging) {
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.getURL::"+connection.getURL().toString());
		}
		return connection.getURL().toString();
	}

	@Override
	public String getProtocol2() {
		if(logging) {
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.getProtocol::::"+connection.getURL().getProtocol());
		}
		return connection.getURL().getProtocol();
	}

	@Override
	public String getHost2() {
		if(logging) {
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.getHost::::"+connection.getURL().getHost());
		}
		return connection.getURL().getHost();
	}

	@Override
	public String getFile2() {
		if(logging) {
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.getFile:::"+connection.getURL().getFile());
		}
		return connection.getURL().getFile();
	}

	@Override
	public String getRef2() {
		if(logging) {
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.getRef::"+connection.getURL().getRef());
		}
		return connection.getURL().getRef();
	}

	@Override
	public String getQuery2() {
		if(logging) {
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.getQuery:::"+connection.getURL().getQuery());
		}
		return connection.getURL().getQuery();
	}

	@Override
	public int getPort2() {
		if(logging) {
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.getPort::::"+(httpsConnection != null ? httpsConnection.getURL().getPort() : 0));
		}
		return httpsConnection != null ? httpsConnection.getURL().getPort() : 0;
	}

	@Override
	public String getRequestMethod() {
		if(logging) {
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.getRequestMethod:::"+(httpsConnection != null ? httpsConnection.getRequestMethod() : METHOD_GET));
		}
		return httpsConnection != null ? httpsConnection.getRequestMethod() : METHOD_GET;
	}

	@Override
	public int getResponseCode() throws IOException {
		if(logging) {
			// With logging on, this first call sends the request if needed, and the return line
			// then reads the same response.
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.getResponseCode::::"+(httpsConnection != null ? httpsConnection.getResponseCode() : HTTP_OK));
		}
		return httpsConnection != null ? httpsConnection.getResponseCode() : HTTP_OK;
	}

	@Override
	public String getResponseMessage() throws IOException {
		if(logging) {
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.getResponseMessage:::"+(httpsConnection != null ? httpsConnection.getResponseMessage() : "OK"));
		}
		// Without an HttpsURLConnection, the values 200 and "OK" are reported with no request
		// made.
		return httpsConnection != null ? httpsConnection.getResponseMessage() : "OK";
	}

	@Override
	public long getExpiration() {
		if(logging) {
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.getExpiration::"+connection.getExpiration());
		}
		return connection.getExpiration();
	}

	@Override
	public long getDate() {
		if(logging) {
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.getDate()::"+connection.getDate());
		}
		return connection.getDate();
	}

	@Override
	public long getLastModified() {
		if(logging) {
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.getLastModified::"+connection.getLastModified());
		}
		return connection.getLastModified();
	}

	@Override
	public DataInputStream openDataInputStream() throws IOException {
		if(logging) {
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.openDataInputStream");
		}
		return new DataInputStream(openInputStream());
	}

	@Override
	public InputStream openInputStream() throws IOException {
		if(logging) {
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.openInputStream");
		}
		// Sends the request if needed; for an HTTP error status the platform throws an IOException
		// instead of returning a stream.
		return connection.getInputStream();
	}

	@Override
	public DataOutputStream openDataOutputStream() throws IOException {
		if(logging) {
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.openDataOutputStream");
		}
		return new DataOutputStream(openOutputStream());
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		if(logging) {
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.openOutputStream");
		}
		// This must come before the request is sent, because once the connection is made
		// setDoOutput throws IllegalStateException. With MODE_READ, 1 & 2 = 0 disables output and
		// getOutputStream then fails.
		connection.setDoOutput((mode & 2) != 0);
		return connection.getOutputStream();
	}
	
	@Override
	public SecurityInfo getSecurityInfo() {
		if(logging) {
			Log.d("HttpsConnectionImpl", "HttpsConnectionIml.getSecurityInfo");
		}
		// Always throws, whatever the connection's state, so no SecurityInfo can be obtained from
		// this class.
		throw new UnsupportedOperationException("getSecurityInfo ::: Not supported yet."); 
	}
}
