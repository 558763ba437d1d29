/*
 * Supplies a conflict-solver instance whose constructor ignores the menu screen it receives.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class ConfirmDialog extends SavegameConflictSolver
{
    ConfirmDialog(final GameMenuScreen gameMenuScreen) {
    }
}
