/*
 * State listener for FriendListContainer that sends analytics event 31 when opened and 29 when
 * closed.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class FriendsRequestListener implements StateListener {
    FriendsRequestListener(FriendListContainer ref) {
    }

    public final void onOpen() {
        Analytics.trackEvent(31);
    }

    public final void onClose() {
        Analytics.trackEvent(29);
    }
}
