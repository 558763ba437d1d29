/*
 * Facebook login callback that reports each outcome to the game launcher as a numeric state and a
 * label; on success it first stores the SDK's current profile and token.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.solsatra.android.GAND.GloftDMKP.GameLauncher;

final class InitLoginCallback implements FacebookCallback {
    @Override
    public final void onCancel() {
        GameLauncher.notifySessionState(4, "CANCEL");
    }

    @Override
    public final void onError(final FacebookException ex) {
        GameLauncher.notifySessionState(2, "ERROR");
    }

    @Override
    public final void onSuccess(final Object o) {
        // Both are stored before the OPENED notice, so they are already set when the launcher is
        // told.
        FacebookManager.currentProfile = Profile.getCurrentProfile();
        FacebookManager.accessToken = AccessToken.getCurrentAccessToken();
        GameLauncher.notifySessionState(1, "OPENED");
    }
}
