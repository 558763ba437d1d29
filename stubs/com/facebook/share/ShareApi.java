// Stand-in for the Facebook Android SDK (ShareApi): a post made while signed in succeeds at once (nothing is posted anywhere).
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareContent;

public final class ShareApi {
    private final ShareContent content;

    public ShareApi(ShareContent content) {
        this.content = content;
    }

    public boolean canShare() {
        return content != null && AccessToken.getCurrentAccessToken() != null;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void share(FacebookCallback callback) {
        // Passes null; the SDK passes a Sharer.Result.
        if (callback != null) callback.onSuccess(null);
    }
}
