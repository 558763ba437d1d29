/*
 * An empty SavegameConflictSolver subclass, so it behaves exactly like its superclass.
 */
package com.solsatra.android.GAND.social;

final class NewGameLoader
extends SavegameConflictSolver {
    NewGameLoader(SavegameSwitchCallback savegameSwitchCallback) {
    }
}
