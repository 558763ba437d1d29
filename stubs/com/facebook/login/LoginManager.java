// Stand-in for the Facebook Android SDK (LoginManager): signs the local player (example.servers.Players.LOCAL) in at once,
// granting every permission asked for, and answers the registered callback with onSuccess.
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.SdkAccess;

import java.util.Collection;
import java.util.HashSet;

public final class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    private void logIn(Collection<String> permissions) {
        HashSet<String> granted = new HashSet<String>(permissions);
        LoginResult result = new LoginResult(SdkAccess.signIn(granted), granted);
        if (callback != null) callback.onSuccess(result);
    }

    public void logOut() {
        SdkAccess.signOut();
    }
}
