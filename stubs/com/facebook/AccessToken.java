// Stand-in for the Facebook Android SDK (AccessToken): the token of the local player once signed in (see example.servers.Players).
package com.facebook;

import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken current;
    private final String token;
    private final Set<String> permissions = new HashSet<String>();

    /**
     * Ignores userId; the SDK keeps it.
     */
    AccessToken(String token, String userId) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        AccessTokenTracker.notifyAll(old, token);
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
