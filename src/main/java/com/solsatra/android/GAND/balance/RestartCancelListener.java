package com.solsatra.android.GAND.balance;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

/**
 * Cancel handler of the restart dialog (RmsManager.showRestartDialog): cancelling keeps the game
 * as it is, so nothing is done.
 */
final class RestartCancelListener extends SavegameConflictSolver {
}
