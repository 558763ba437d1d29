/*
 * Has no state of its own. It reads DmkOnline.userData and OnlineManager's Facebook state, and
 * writes only DmkOnline.showableFriends and the friend list's pending-refresh flag, logging each
 * decision.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.screens.FriendListContainer;
import com.solsatra.callback.OnlineManager;

/**
 * Rebuilds DmkOnline.showableFriends from userData.friendIds and flags the friend list screen for a
 * refresh.
 */
final class ShowableFriendsRefresher implements Runnable {
    ShowableFriendsRefresher() {
    }

    @Override
    public final void run() {
        Log2.reservedLog("DMKOnline: RefreshShowableFriendList => Recalculate list of showing friends. Connected to Facebook = " + OnlineManager.isFacebookReady());
        // Cleared first, so a null userData or friend list leaves an empty list, and the refresh
        // flag is still set below.
        DmkOnline.showableFriends.removeAllElements();
        if (DmkOnline.userData != null && DmkOnline.userData.friendIds != null) {
            for (int strippedAction = 0; strippedAction < DmkOnline.userData.friendIds.size(); strippedAction++) {
                Friend friend = (Friend)DmkOnline.userData.friendIds.elementAt(strippedAction);
                // A bot friend is always shown. With Facebook not ready every friend is shown.
                // With Facebook ready, a non-bot friend is shown only if it has a server id, so
                // one without a server id is skipped.
                if (friend.isFakeBot() || !OnlineManager.isFacebookReady() || friend.hasServerId()) {
                    DmkOnline.showableFriends.addElement(friend);
                    Log2.reservedLog("DMKOnline: RefreshShowableFriendList => Osiris Friend " + friend + " ADDED to the list");
                    continue;
                }
                Log2.reservedLog("DMKOnline: RefreshShowableFriendList => " + friend + " WON'T be shown in the list. Has FB user?:" + friend.hasServerId());
            }
            Log2.reservedLog("DMKOnline: RefreshShowableFriendList => Finished. Number of Osiris Friends: " + DmkOnline.userData.friendIds.size() + " | Number of  Showable friends: " + DmkOnline.showableFriends.size());
        }
        // Set on every path, including when there was no friend data.
        FriendListContainer.sRefreshPending = true;
    }
}
