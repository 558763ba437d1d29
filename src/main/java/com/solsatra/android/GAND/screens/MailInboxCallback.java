/*
 * Callback attached to the gift popup for unclaimed player mail: success refreshes the friend tabs
 * and hides the gift panel, and a failure status is ignored.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.callback.ResultCallback;

final class MailInboxCallback implements ResultCallback {
    MailInboxCallback(FriendMailElement ref) {
    }

    public final void onStatus(int statusCode) {
    }

    public final void onData(Object data) {
        FriendListContainer.getInstance().updateTabs();
        FriendListContainer.getInstance().hideGiftPanel();
    }
}
