/*
 * Cancel action of PinEntryScreen's exit dialog; it adds nothing to SavegameConflictSolver and
 * stores no screen.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class ExitCancelAction extends SavegameConflictSolver
{

    ExitCancelAction(PinEntryScreen pinentryscreen)
    {
    }
}
