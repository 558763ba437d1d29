/*
 * Callback for the resend confirmation dialog; all its behavior comes from SavegameConflictSolver.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class ResendCancelCallback extends SavegameConflictSolver {
    ResendCancelCallback(InputCodeScreen screen) {
    }
}
