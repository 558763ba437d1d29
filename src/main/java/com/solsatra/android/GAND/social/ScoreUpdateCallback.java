/*
 * Receives the result of one score post. On data it records the posted score in
 * Leaderboards.lastPostedScore, so updateScore skips posting the same score again and the cache
 * check in fetchTopEntries can pass; on status it only logs, so the next updateScore posts again.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

final class ScoreUpdateCallback implements ResultCallback
{

    private int postedScore;

    ScoreUpdateCallback(int score)
    {
        postedScore = score;
    }

    @Override
    public final void onStatus(int stat)
    {
        Log2.reservedLog((new StringBuilder("Leaderboards: Error when updating my score on the LeaderBoard ")).append(stat).toString());
    }

    @Override
    public final void onData(Object data)
    {
        Leaderboards.lastPostedScore = postedScore;
        Log2.reservedLog((new StringBuilder("Leaderboards: Updated the leaderboard correctly: !! ")).append(data).toString());
    }
}
