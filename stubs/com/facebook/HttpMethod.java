// Stand-in for the Facebook Android SDK (HttpMethod).
package com.facebook;

public enum HttpMethod {
    /**
     * Only GET; the SDK also has POST and DELETE.
     */
    GET
}
