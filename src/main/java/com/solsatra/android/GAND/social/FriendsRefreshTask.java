/*
 * Re-attaches Facebook data to each friend in DmkOnline.userData.friendIds by looking up that
 * friend's Facebook id and setting the result as its handler. It then signals
 * DmkOnline.onFriendsRefreshed.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.net.OnlineUtils;

import java.util.Vector;

final class FriendsRefreshTask implements Runnable {
    FriendsRefreshTask() {
    }

    @Override
    public final void run() {
        Vector friends = DmkOnline.userData.friendIds;
        // The empty case only logs; the refresh signal at the end is sent on both paths.
        if (!OnlineUtils.isEmpty(friends)) {
            for (int strippedAction = 0; strippedAction < friends.size(); strippedAction++) {
                Friend friend = (Friend)friends.elementAt(strippedAction);
                friend.setHandler(DmkOnline.getFacebookPlayingFriend(friend.getFacebookId()));
                Log2.reservedLog("DMKOnline: refreshOsirisFriendDataWithFBData => Friend " + friend + " ");
            }
        } else {
            Log2.reservedLog("DMKOnline: refreshOsirisFriendDataWithFBData => 0 osiris Friends found");
        }
        DmkOnline.onFriendsRefreshed();
    }
}
