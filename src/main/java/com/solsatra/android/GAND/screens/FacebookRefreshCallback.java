/*
 * First step of the Facebook refresh. On success it swaps the loading message and starts the
 * Osiris friends refresh with FriendRefreshCallback; on failure it closes the loading layer and
 * reports the error code.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

import com.solsatra.android.GAND.social.DmkOnline;
final class FacebookRefreshCallback implements ResultCallback {

    /**
     * The page argument is not stored.
     */
    FacebookRefreshCallback(FacebookDebugPage facebookDebugPage) {
    }

    @Override
    public final void onData(Object obj) {
        Log2.debug("Cheats Debug Page: All Facebook Data correctly refreshed. Now import any new FB friend to Osiris");
        LoadingLayer.close();
        LoadingLayer.show("Refreshing in Osiris completely the list of Friends using your data from Facebook");
        DmkOnline.refreshOsirisFriends(new FriendRefreshCallback(this));
    }

    @Override
    public final void onStatus(int i) {
        Log2.debug("Cheats Debug Page: Couldn't refresh Facebook data correctly. Error type: " + i);
        LoadingLayer.close();
        // Error code 2008 adds a not-connected hint to the message.
        ScreenManager.showMessage("Error when refreshing Osiris Friend list: errorType " + i + (i == 2008 ? ".\n You are not connected to Facebook" : ""));
    }
}
