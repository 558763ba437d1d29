package com.solsatra.android.GAND.social;

/**
 * An empty SavegameConflictSolver subclass, so it behaves exactly like its superclass.
 */
final class SwitchEmptyLoader
extends SavegameConflictSolver {
    SwitchEmptyLoader(SavegameSwitchCallback savegameSwitchCallback) {
    }
}
