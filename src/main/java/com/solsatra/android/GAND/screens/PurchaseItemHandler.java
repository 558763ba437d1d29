/*
 * Passed to the bundle dialog as a SavegameConflictSolver; the screen argument is not stored.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class PurchaseItemHandler
  extends SavegameConflictSolver
{
  PurchaseItemHandler(PackPurchaseScreen screen) {}
}
