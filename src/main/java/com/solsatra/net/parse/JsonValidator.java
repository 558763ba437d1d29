package com.solsatra.net.parse;

import org.json.JSONTokener;

/**
 * Tells whether a text is one whole JSON value.
 */
public final class JsonValidator {
    private JsonValidator() {
    }

    public static boolean isJson(String text) {
        if (text == null) return false;
        try {
            JSONTokener tokener = new JSONTokener(text);
            tokener.nextValue();
            return tokener.nextClean() == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
