package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.TaskTracker;
import com.solsatra.android.GAND.social.Friend;
import com.solsatra.callback.ResultCallback;

/**
 * Result handler for a gift sent to a single friend. The cooldown starts only on success.
 */
final class FriendSendCallback implements ResultCallback {
    private Friend f;

    FriendSendCallback(FriendListElement ref, Friend friend) {
    this.f = friend;
}

    public final void onData(Object data) {
        this.f.startDailyCooldownAndNotify();
        FriendListContainer.getInstance().updateTabs();
        LoadingLayer.close();
        GiftSentPopup.getInstance().activateLayer(true);
        CatalogHolder.eventLog.logEvent(138, 1, 0, 0, 0);
        DmkOnline.saveData();
        TaskTracker.get().advance(9, 1);
    }

    /**
     * On failure the loading layer is closed and an error is shown; nothing is saved or counted.
     */
    public final void onStatus(int statusCode) {
        LoadingLayer.close();
        ScreenManager.showMessage(StringTable.getString(8218));
    }
}
