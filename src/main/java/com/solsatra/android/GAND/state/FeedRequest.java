/*
 * SavegameConflictSolver subclass that adds nothing; its constructor ignores the game state passed
 * in.
 */
package com.solsatra.android.GAND.state;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class FeedRequest extends SavegameConflictSolver
{
    FeedRequest(TycoonGameState tycoongamestate)
    {
    
    }
}
