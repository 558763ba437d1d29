/*
 * Empty SavegameConflictSolver subclass, passed as the conflict dialog's second listener; its
 * constructor argument is ignored.
 */
package com.solsatra.android.GAND.social;

final class ConflictOverwriteSync extends SavegameConflictSolver {
  ConflictOverwriteSync(LoadCloudSaveCallback paramLoadCloudSaveCallback) {}
}
