/*
 * SavegameConflictSolver handed to ProgressSaver's confirm dialog; the saver argument is not kept.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class ProgressSaverConflictSolver extends SavegameConflictSolver {
    ProgressSaverConflictSolver(ProgressSaver saver) {
    }
}
