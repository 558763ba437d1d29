/*
 * Cancel action of the short-code dialog in PinEntryScreen; it adds nothing to
 * SavegameConflictSolver.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class UnlockCancelAction extends SavegameConflictSolver
{

    UnlockCancelAction(PinEntryScreen pinentryscreen)
    {
    }
}
