/*
 * Wraps only the first leaderboard request, since LeaderboardLoadCallback passes itself, not this
 * wrapper, to later requests. On data it marks the cache valid and stamps the fetch time before
 * forwarding; on status it only clears LeaderboardLayer.liveFlag. delegate must not be null.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.screens.LeaderboardLayer;
import com.solsatra.gllib.GLLib;
import com.solsatra.callback.ResultCallback;

final class LeaderboardRefreshCallback implements ResultCallback
{

    private ResultCallback delegate;

    LeaderboardRefreshCallback(ResultCallback crr_result_callback)
    {
        delegate = crr_result_callback;
    }

    @Override
    public final void onStatus(int statuscode)
    {
        LeaderboardLayer.liveFlag = false;
        delegate.onStatus(statuscode);
    }

    @Override
    public final void onData(Object rawdataobj)
    {
        Leaderboards.cacheValid = true;
        Leaderboards.lastFetchTime = GLLib.currentTimeMillis();
        LeaderboardLayer.liveFlag = false;
        delegate.onData(rawdataobj);
    }
}
