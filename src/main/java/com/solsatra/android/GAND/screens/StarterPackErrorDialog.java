/*
 * A SavegameConflictSolver subclass whose constructor ignores the handler and adds nothing else.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class StarterPackErrorDialog extends SavegameConflictSolver {

   StarterPackErrorDialog(StarterPackResponseHandler handler) {}
}
