/*
 * A SavegameConflictSolver whose constructor accepts the owning task but keeps nothing.
 */
package com.solsatra.android.GAND.social;

final class OptionalUpdateErrorListener
  extends SavegameConflictSolver 
{
  OptionalUpdateErrorListener(OptionalUpdateTask outerTask) { }
}
