package com.solsatra.auth.net;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * Text helpers of the config/auth client: URL and form encoding, reply decoding and a shared
 * digest for device keys.
 */
final class DataUtil {
    private static MessageDigest digest;

    private DataUtil() {
    }

    static String urlEncode(String value) {
        try {
            // A null value encodes as an empty string; spaces become "+", as form encoding does.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** Appends name=value to a form body, encoding the value when asked. */
    static String addParam(String body, String name, String value, boolean encode) {
        String pair = name + "=" + (encode ? urlEncode(value) : value);
        // Example: addParam("a=1", "b", "x y", true) gives "a=1&b=x+y"; a null or empty body
        // starts with the pair and no "&".
        return (body == null || body.length() == 0) ? pair : body + "&" + pair;
    }

    /** A reply's bytes: the text itself, or the bytes it encodes when it is Base64. */
    static byte[] decodeResponse(String text) {
        String t = text.trim();
        // Text starting with "{" or "[" is taken as JSON and never Base64-decoded.
        if (!t.startsWith("{") && !t.startsWith("[")) {
            try {
                return Base64.decode(t, Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
            }
        }
        // Reached for JSON and for text that is not valid Base64: the untrimmed text's own bytes
        // are returned.
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text.getBytes();
        }
    }

    static String responseToString(byte[] data) {
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }

    /** The JSON object inside a reply, from its first '{' to its last '}'. */
    static String extractJson(String text) {
        int start = text.indexOf('{');
        int end = text.lastIndexOf('}');
        // Example: "ok {\"a\":1} end" gives {"a":1}. Without a '{', or with no '}' after it, the
        // text is returned unchanged.
        return (start < 0 || end < start) ? text : text.substring(start, end + 1);
    }

    /** A located service address as a URL: https (or http) is added when it has no scheme. */
    static String resolveUrl(String address, boolean secure) {
        // indexOf > 0 requires a scheme in front of "://"; null and empty addresses are returned
        // as they are.
        if (address == null || address.length() == 0 || address.indexOf("://") > 0) return address;
        return (secure ? "https://" : "http://") + address;
    }

    static void resetDigest() {
        try {
            // Must run before updateDigest, which uses the digest as is.
            digest = MessageDigest.getInstance("SHA-1");
        } catch (Exception e) {
            digest = null;
        }
    }

    static void updateDigest(String text, String charset) throws UnsupportedEncodingException {
        digest.update(text.getBytes(charset == null ? "UTF-8" : charset));
    }

    static String digestHex() {
        StringBuilder hex = new StringBuilder();
        // digest() also resets the MessageDigest for the next key. "%02x" keeps the leading zero,
        // so byte 0x0a gives "0a".
        for (byte b : digest.digest()) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    static String encodeBytes(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
