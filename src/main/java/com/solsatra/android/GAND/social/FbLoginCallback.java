/*
 * Handles the result of logging in with new Facebook credentials for an AccountSwitchCallback. On
 * success it connects Facebook with the stored user id and token, handing over the owner's
 * callback. On failure it sends the status to that same callback.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

final class FbLoginCallback
implements ResultCallback {
    private String fbUserId;
    /**
     * Passed negated as the first argument of connectFacebook, so true here means false there.
     */
    private boolean linkNew;
    private AccountSwitchCallback owner;
    private String fbToken;

    FbLoginCallback(AccountSwitchCallback owner, boolean linkNew, String fbUserId, String fbToken) {
        this.owner = owner;
        this.linkNew = linkNew;
        this.fbUserId = fbUserId;
        this.fbToken = fbToken;
    }

    @Override
    public final void onData(Object strippedAction) {
        Log2.reservedLog("DMKOnline: Connected with NEW FB credentials");
        DmkOnline.connectFacebook(!this.linkNew, this.fbUserId, this.fbToken, this.owner.callback);
    }

    @Override
    public final void onStatus(int strippedAction) {
        Log2.reservedLog("DMKOnline: Couldn't log in with the new Facebook credentials");
        this.owner.callback.onStatus(strippedAction);
    }
}
