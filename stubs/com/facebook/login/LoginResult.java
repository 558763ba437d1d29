// Stand-in for the Facebook Android SDK (LoginResult).
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

/**
 * The token argument is dropped; the SDK's result keeps it.
 */
public final class LoginResult {
    private final Set<String> granted;

    LoginResult(AccessToken token, Set<String> granted) {
        this.granted = granted;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return granted;
    }
}
