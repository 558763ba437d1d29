/*
 * Adds no members; all behaviour is inherited from SavegameConflictSolver.
 */
package com.solsatra.android.GAND.balance;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class ResourceDataBlock extends SavegameConflictSolver {
}
