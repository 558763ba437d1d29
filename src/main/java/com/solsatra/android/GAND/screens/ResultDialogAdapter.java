/*
 * Conflict-solver subclass passed to the state 2 dialog; its constructor ignores the menu.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class ResultDialogAdapter extends SavegameConflictSolver {
    ResultDialogAdapter(BattleResultMenu menu) {
    }
}
