/*
 * Runs four leaderboard requests in a row, passing itself as the callback each time; stage says
 * which reply is arriving. Each case stores the reply, increments stage and only then issues the
 * next request, so the next reply reaches the next case. After the fourth reply finalCallback
 * receives onData(null).
 */
package com.solsatra.android.GAND.social;

import com.solsatra.callback.ResultCallback;

public final class LeaderboardLoadCallback implements ResultCallback
{

    private int stage;
    private ResultCallback finalCallback;

    public LeaderboardLoadCallback(ResultCallback finalCallback)
    {
        stage = 0;
        this.finalCallback = finalCallback;
    }

    @Override
    public final void onStatus(int stat)
    {
        // Status codes are forwarded without advancing stage or issuing another request.
        if(finalCallback != null)
            finalCallback.onStatus(stat);
    }

    @Override
    public final void onData(Object f_data)
    {
        switch(stage)
        {
        case 0:
            Leaderboards.onTopEntriesReceived(f_data);
            stage++;
            Leaderboards.requestTopEntriesUncached(this);
            return;
        case 1:
            Leaderboards.onMyGlobalRankReceived(f_data);
            stage++;
            Leaderboards.requestFriendsEntries(this);
            return;
        case 2:
            Leaderboards.onFriendsEntriesReceived(f_data);
            stage++;
            Leaderboards.requestMyFriendsRank(this);
            return;
        case 3:
            Leaderboards.onMyFriendsRankReceived(f_data);
            break;
        }
        if(finalCallback != null)
            finalCallback.onData(null);
    }
}
