/*
 * Subclass of SavegameConflictSolver whose constructor ignores the LairDialog it is given and adds
 * nothing.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class NoopClickHandler extends SavegameConflictSolver
{
    NoopClickHandler(LairDialog dialog)
    {
    }

}
