/*
 * A SavegameConflictSolver subclass whose constructor ignores the pack it is given.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class StarterPackFeedDialog extends SavegameConflictSolver {

   StarterPackFeedDialog(StarterPack pack) {}
}
