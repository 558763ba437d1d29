/*
 * Second step of the Facebook refresh started from FacebookDebugPage. On success it logs every
 * entry of DmkOnline.getPopUps() with its Facebook handler and reports success; on failure it
 * reports the error code. Both paths close the loading layer that FacebookRefreshCallback opened.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.Friend;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

import com.solsatra.android.GAND.social.DmkOnline;
final class FriendRefreshCallback implements ResultCallback {

    FriendRefreshCallback(FacebookRefreshCallback facebookRefreshCallback) {
    }

    @Override
    public final void onData(Object obj) {
        Log2.debug("THIS IS THE VISIBLE FRIEND LIST NOW: \n*******************************************************************");
        // getPopUps() is called on every pass and each element is cast to Friend, so the list must
        // hold only Friend objects.
        for (int i = 0; i < DmkOnline.getPopUps().size(); i++) {
            Friend friend = (Friend) DmkOnline.getPopUps().elementAt(i);
            Log2.debug("Cheats Debug Page: Osiris Friend[" + i + "]: " + friend + ". Facebook User: " + friend.getHandler());
        }
        LoadingLayer.close();
        ScreenManager.showMessage("All Osiris and Facebook info refreshed OK ;)");
    }

    @Override
    public final void onStatus(int i) {
        Log2.debug("Cheats Debug Page: Couldn't refresh Osiris friends data correctly. Error type: " + i);
        LoadingLayer.close();
        ScreenManager.showMessage("Error when refreshing Facebook Friend list: errorType: " + i);
    }
}
