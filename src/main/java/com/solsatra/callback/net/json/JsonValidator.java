package com.solsatra.callback.net.json;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Tells whether a text is one whole JSON value: an object, an array, a quoted string, a number,
 * true, false or null (unquoted words are not JSON).
 */
public final class JsonValidator {
    private JsonValidator() {
    }

    public static boolean isJson(String text) {
        if (text == null) return false;
        String t = text.trim();
        try {
            if (t.startsWith("{")) {
                new JSONObject(t);
                return true;
            }
            if (t.startsWith("[")) {
                new JSONArray(t);
                return true;
            }
            // Only these exact lower-case words count; other unquoted words go on to the number
            // test and fail it.
            if (t.equals("true") || t.equals("false") || t.equals("null")) return true;
            if (t.startsWith("\"")) {
                JSONTokener tokener = new JSONTokener(t);
                tokener.nextValue();
                // nextClean returns 0 at the end of the input, so any text after the closing quote
                // makes this false.
                return tokener.nextClean() == 0;
            }
            // Anything else counts only when it parses as a number; a parse failure lands in the
            // catch.
            Double.parseDouble(t);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
