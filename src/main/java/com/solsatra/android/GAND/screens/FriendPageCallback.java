/*
 * Result handler for sending gifts to a list of friends at once. On success it updates every
 * listed friend and the friends page; on failure it only refreshes the page.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.TaskTracker;
import com.solsatra.android.GAND.social.Friend;
import com.solsatra.callback.ResultCallback;
import java.util.ArrayList;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.StringTable;
final class FriendPageCallback implements ResultCallback {
    private ArrayList friendElements;
    private FriendListContainer friendPage;

    FriendPageCallback(FriendListContainer friendpage, ArrayList myFriends) {
    this.friendPage = friendpage;
    this.friendElements = myFriends;
}

    public final void onData(Object data) {
        boolean isFederationReady;
        int i = 0;
        // Friend i is matched to scroll row i, so friendElements must be in the same order as the
        // rows in friendScroll. Every friend starts its cooldown, advances task 9 by one and gets
        // its send button disabled.
        while (i < this.friendElements.size()) {
            Friend friend = (Friend) this.friendElements.get(i);
            // Bots use startDailyCooldown, while real friends go through
            // startDailyCooldownAndNotify.
            if (friend.isFakeBot()) {
                friend.startDailyCooldown();
            } else {
                friend.startDailyCooldownAndNotify();
            }
            CatalogHolder.instance.logEvent(138, 1, 0, 0, 0);
            TaskTracker.get().advance(9, 1);
            ((FriendListElement) this.friendPage.friendScroll.getLayer(i)).getButton(9).setEnabled(false);
            i++;
        }
        FriendListContainer.getInstance().updateTabs();
        LoadingLayer.close();
        ClosePopupLayer.getInstance().activateLayer(true);
        this.friendPage.updateTabs();
        FriendListContainer friendListContainer = this.friendPage;
        isFederationReady = !DmkOnline.isOnlineEnabled() ? false : DmkOnline.isFederationReady();
        friendListContainer.updateAvatars(isFederationReady);
        this.friendPage.updateInviteButton();
        DmkOnline.saveData();
    }

    /**
     * On failure no cooldown starts, so these friends can be sent gifts again; string 8218 is
     * shown and data is still saved.
     */
    public final void onStatus(int statusCode) {
        boolean isFederationReady;
        this.friendPage.updateInviteButton();
        LoadingLayer.close();
        ScreenManager.showMessage(StringTable.getString(8218));
        this.friendPage.updateTabs();
        FriendListContainer friendListContainer = this.friendPage;
        if (DmkOnline.isOnlineEnabled()) {
            isFederationReady = DmkOnline.isFederationReady();
        } else {
            isFederationReady = false;
        }
        friendListContainer.updateAvatars(isFederationReady);
        DmkOnline.saveData();
    }
}
