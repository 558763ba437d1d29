// Stand-in for the Facebook Android SDK (LoginManager): signs the local player (example.servers.Players.LOCAL) in,
// granting every permission asked for, and answers the registered callback with onSuccess on the main thread's next turn.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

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

    /**
     * Ignores manager; the SDK answers through its onActivityResult.
     */
    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Accepts publish permissions; the SDK throws FacebookException.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    /** As the SDK's login screen does, answers later (on the main thread), to the callback registered now. */
    private void logIn(Collection<String> permissions) {
        final HashSet<String> granted = new HashSet<String>(permissions);
        final FacebookCallback<LoginResult> answer = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                LoginResult result = new LoginResult(SdkAccess.signIn(granted), granted);
                if (answer != null) answer.onSuccess(result);
            }
        });
    }

    public void logOut() {
        SdkAccess.signOut();
    }
}
