/*
 * SavegameConflictSolver subclass with no members of its own; its constructor keeps nothing from
 * its listener.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class EmptyDialogAction extends SavegameConflictSolver
{

    EmptyDialogAction(ResendResultListener resendresultlistener)
    {
    }
}
