// Stand-in for the Facebook Android SDK: signs the local player in and out (used by the login stand-in).
package com.facebook;

import example.servers.Players;

import java.util.Set;

public final class SdkAccess {
    private SdkAccess() {
    }

    public static AccessToken signIn(Set<String> permissions) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) token = new AccessToken("local-token-" + Players.LOCAL[0], Players.LOCAL[0]);
        token.getPermissions().addAll(permissions);
        AccessToken.setCurrentAccessToken(token);
        if (Profile.getCurrentProfile() == null) Profile.setCurrentProfile(new Profile(Players.LOCAL[0], Players.LOCAL[2], "", Players.LOCAL[3], Players.LOCAL[1]));
        return token;
    }

    public static void signOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
