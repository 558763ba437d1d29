/*
 * An empty SavegameConflictSolver subclass, so it behaves exactly like its superclass.
 */
package com.solsatra.android.GAND.social;

final class ResumeSaveLoader
extends SavegameConflictSolver {
    ResumeSaveLoader() {
    }
}
