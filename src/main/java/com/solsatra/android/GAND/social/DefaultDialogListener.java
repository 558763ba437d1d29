/*
 * Adds nothing to SavegameConflictSolver; only its name differs.
 */
package com.solsatra.android.GAND.social;

final class DefaultDialogListener extends SavegameConflictSolver
{ }
