// Stand-in for Google Play services (GoogleAuthUtil): hands out a token for the local player's account; no server is asked.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    /**
     * Allows the main thread; Play services throws there.
     */
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        if (accountName == null) throw new GoogleAuthException("no account");
        return "token-" + Integer.toHexString((accountName + scope).hashCode());
    }

    /** Tokens are derived from the account, nothing is cached to drop. */
    public static void invalidateToken(Context context, String token) throws IOException, GoogleAuthException {
    }
}
