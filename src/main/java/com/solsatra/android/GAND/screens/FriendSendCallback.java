/*
 * Result handler for sending a gift to one friend from a list row. Success starts that friend's
 * daily cooldown with notification, refreshes the tabs, logs the send, saves, and advances task 9
 * by one.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.TaskTracker;
import com.solsatra.android.GAND.social.Friend;
import com.solsatra.callback.ResultCallback;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.StringTable;
final class FriendSendCallback implements ResultCallback {
    private Friend f;

    FriendSendCallback(FriendListElement ref, Friend friend) {
    this.f = friend;
}

    public final void onData(Object data) {
        this.f.startDailyCooldownAndNotify();
        FriendListContainer.getInstance().updateTabs();
        LoadingLayer.close();
        ClosePopupLayer.getInstance().activateLayer(true);
        CatalogHolder.instance.logEvent(138, 1, 0, 0, 0);
        DmkOnline.saveData();
        TaskTracker.get().advance(9, 1);
    }

    /**
     * On failure the cooldown is not started, so the send button stays usable.
     */
    public final void onStatus(int statusCode) {
        LoadingLayer.close();
        ScreenManager.showMessage(StringTable.getString(8218));
    }
}
