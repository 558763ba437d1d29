/*
 * Second action of the unlock-failure dialog opened by UnlockRequest; it adds nothing to
 * SavegameConflictSolver.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class UnlockErrorAction extends SavegameConflictSolver
{

    UnlockErrorAction(UnlockRequest unlockrequest)
    {
    }
}
