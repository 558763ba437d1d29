/*
 * Describes an HTTP exchange: setting the request method and request properties, then reading the
 * status and the response headers by index or by name, and reading the URL's parts through the
 * methods suffixed 2. Through ResponseInfo it also inherits the stream-opening and close calls, so
 * one object carries both the request body and the response body. The int constants are standard
 * HTTP status codes to compare against getResponseCode.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.net;

import java.io.IOException;
import java.net.ProtocolException;

public abstract interface HttpConnection extends ResponseInfo
{
  /**
   * These are the method names accepted by setRequestMethod; both implementations report GET for a
   * request whose method was never changed.
   */
  public static final String METHOD_POST = "POST";
  public static final String METHOD_GET = "GET";
  public static final String METHOD_HEAD = "HEAD";
  public static final int HTTP_ACCEPTED = 202;
  public static final int HTTP_BAD_GATEWAY = 502;
  public static final int HTTP_METHOD_NOT_ALLOWED = 405;
  public static final int HTTP_BAD_REQUEST = 400;
  public static final int HTTP_REQUEST_TIMEOUT = 408;
  public static final int HTTP_CONFLICT = 409;
  public static final int HTTP_CREATED = 201;
  public static final int HTTP_ENTITY_TOO_LARGE = 413;
  public static final int HTTP_EXPECTATION_FAILED = 417;
  public static final int HTTP_FORBIDDEN = 403;
  public static final int HTTP_GATEWAY_TIMEOUT = 504;
  public static final int HTTP_GONE = 410;
  public static final int HTTP_INTERNAL_ERROR = 500;
  public static final int HTTP_LENGTH_REQUIRED = 411;
  public static final int HTTP_MOVED_PERMANENTLY = 301;
  public static final int HTTP_MOVED_TEMPORARILY = 302;
  public static final int HTTP_MULTIPLE_CHOICES = 300;
  public static final int HTTP_NO_CONTENT = 204;
  public static final int HTTP_NOT_ACCEPTABLE = 406;
  public static final int HTTP_NON_AUTHORITATIVE = 203;
  public static final int HTTP_NOT_FOUND = 404;
  public static final int HTTP_NOT_IMPLEMENTED = 501;
  public static final int HTTP_NOT_MODIFIED = 304;
  public static final int HTTP_OK = 200;
  public static final int HTTP_PARTIAL_CONTENT = 206;
  public static final int HTTP_PAYMENT_REQUIRED = 402;
  public static final int HTTP_PRECONDITION_FAILED = 412;
  public static final int HTTP_PROXY_AUTH_REQUIRED = 407;
  public static final int HTTP_REQUEST_URI_TOO_LONG = 414;
  public static final int HTTP_RESET_CONTENT = 205;
  public static final int HTTP_SEE_OTHER = 303;
  public static final int HTTP_TEMP_REDIRECT = 307;
  public static final int HTTP_UNAUTHORIZED = 401;
  public static final int HTTP_SERVICE_UNAVAILABLE = 503;
  public static final int HTTP_RANGE_NOT_SATISFIABLE = 416;
  public static final int HTTP_UNSUPPORTED_MEDIA_TYPE = 415;
  public static final int HTTP_USE_PROXY = 305;
  public static final int HTTP_VERSION_NOT_SUPPORTED = 505;
  
  /**
   * Returns defaultValue when the named header is absent or is not a parsable integer; for
   * example, a missing Content-Length with defaultValue -1 gives -1.
   */
  public abstract int getHeaderFieldInt(String name, int defaultValue);
  
  /**
   * The result is in milliseconds since the epoch, or defaultValue when the header is absent or
   * cannot be parsed.
   */
  public abstract long getHeaderFieldDate(String name, long defaultValue);
  
  /**
   * n is a zero-based header index that pairs with getHeaderFieldKey(n); in the
   * URLConnection-backed implementations, an index past the last header gives null.
   */
  public abstract String getHeaderField(int n);
  
  public abstract void setRequestMethod(String method)
    throws ProtocolException;
  
  public abstract void setRequestProperty(String field, String newValue);
  
  public abstract String getHeaderFieldKey(int n);
  
  public abstract String getRequestProperty(String field);
  
  public abstract String getHeaderFieldByName(String name);
  
  public abstract String getURL();
  
  public abstract String getProtocol2();
  
  public abstract String getHost2();
  
  public abstract String getFile2();
  
  public abstract String getRef2();
  
  public abstract String getQuery2();
  
  public abstract int getPort2();
  
  public abstract String getRequestMethod();
  
  /**
   * In the implementations this sends the request if it has not been sent yet, so the method and
   * request properties must be set before calling it.
   */
  public abstract int getResponseCode()
    throws IOException;
  
  public abstract String getResponseMessage()
    throws IOException;
  
  /**
   * These three return milliseconds since the epoch, or 0 when the response lacks the matching
   * header.
   */
  public abstract long getExpiration();
  
  public abstract long getDate();
  
  public abstract long getLastModified();
}
