/*
 * Holds the outcome of one request: caller tag, result and status codes, message, exception, URL
 * and a body given as text or raw bytes. Text is preferred, and bytes are decoded only when the
 * body is first asked for.
 */
package com.solsatra.gllib.stream;

public final class HttpResponse
{
    public String tag;
    public int resultCode;
    public int statusCode;
    public Exception exception;
    public String statusMessage;
    private String body;
    private byte[] bodyBytes;
    String url = "";

    /**
     * Stores every argument as given. Either body or bodyBytes may be null.
     */
    public HttpResponse(int resultCode, String body, byte[] bodyBytes, String tag, int statusCode, String statusMessage, Exception exception, String url) {
        this.resultCode = resultCode;
        this.body = body;
        this.bodyBytes = bodyBytes;
        this.tag = tag;
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.url = url;
        this.exception = exception;
    }

    public final String getUrl() { return url; }

    public final int getResultCode() { return resultCode; }

    public final int getStatusCode() { return statusCode; }

    /** The body of a reply the server refused (HTTP code 400 or above), otherwise null. */
    public final String getErrorBody() { return statusCode >= 400 ? getBody() : null; }

    // Decodes the raw bytes lazily and caches the text
    public final String getBody() { if (body != null) return body;
        if (bodyBytes != null) {
            // Decoded with the platform default charset and cached, so later calls return the same
            // String.
            body = new String(bodyBytes);
            return body;
        }
        return null;
    }
}
