// Stand-in for the Facebook Android SDK (GameRequestDialog): a request is "sent" at once to every friend of the local player
// (example.servers.Players.FRIENDS) and the registered callback gets the result.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import example.servers.Players;

import java.util.ArrayList;
import java.util.List;

/**
 * The callback is static, so the last one registered on any instance answers every show, and the
 * content is ignored; in the SDK a callback belongs to the dialog it was registered on.
 */
public final class GameRequestDialog {
    private static FacebookCallback<Result> callback;
    private static int nextRequest = 1;

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() { return requestId; }

        public List<String> getRequestRecipients() { return recipients; }
    }

    public GameRequestDialog(Activity activity) {
    }

    @SuppressWarnings("unchecked")
    public void registerCallback(CallbackManager manager, @SuppressWarnings("rawtypes") FacebookCallback callback) {
        GameRequestDialog.callback = callback;
    }

    public static boolean canShow() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    public static void show(Activity activity, GameRequestContent content) {
        List<String> recipients = new ArrayList<String>();
        for (String[] f : Players.FRIENDS) recipients.add(f[0]);
        if (callback != null) callback.onSuccess(new Result(String.valueOf(nextRequest++), recipients));
    }
}
