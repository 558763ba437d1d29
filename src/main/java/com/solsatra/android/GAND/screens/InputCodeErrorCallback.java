/*
 * Callback for the error dialog of InputCodeSubmitListener; its behavior comes from
 * SavegameConflictSolver.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class InputCodeErrorCallback extends SavegameConflictSolver {
    InputCodeErrorCallback(InputCodeSubmitListener inputCodeSubmitListener) {
    }
}
