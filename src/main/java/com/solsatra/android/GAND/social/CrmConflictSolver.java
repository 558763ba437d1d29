/*
 * Subclass of SavegameConflictSolver whose constructor ignores its handler and adds nothing.
 */
package com.solsatra.android.GAND.social;

final class CrmConflictSolver extends SavegameConflictSolver {

    CrmConflictSolver(CrmHandler handler) {
    }
}
