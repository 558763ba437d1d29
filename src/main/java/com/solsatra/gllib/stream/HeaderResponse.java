package com.solsatra.gllib.stream;

import java.util.HashMap;

/**
 * The response headers a request asked to keep, by name.
 */
public class HeaderResponse {
    public HashMap<String, String> headers = new HashMap<String, String>();
}
