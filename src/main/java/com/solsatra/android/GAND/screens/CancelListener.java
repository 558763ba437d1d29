/*
 * Empty SavegameConflictSolver subclass given as the second listener of LeaderboardLayer's offline
 * dialog; its constructor ignores the layer.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class CancelListener extends SavegameConflictSolver
{
    CancelListener(final LeaderboardLayer leaderboardLayer)
    {
    }
}
