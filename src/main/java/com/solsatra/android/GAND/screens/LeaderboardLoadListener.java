/*
 * Callback for Leaderboards.fetchTopEntries(): onData sets LeaderboardLayer.dataLoaded and
 * onStatus clears it, which onShow() checks; the layer argument is ignored.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.callback.ResultCallback;

final class LeaderboardLoadListener implements ResultCallback
{
    LeaderboardLoadListener(final LeaderboardLayer leaderboardLayer)
    {
    }
    
    @Override
    public final void onStatus(final int n)
    {
        LeaderboardLayer.dataLoaded = false;
    }
    
    @Override
    public final void onData(final Object o)
    {
        LeaderboardLayer.dataLoaded = true;
    }
}
