/*
 * A SavegameConflictSolver whose constructor accepts the owning task but stores nothing.
 */
package com.solsatra.android.GAND.social;

final class RequiredUpdateErrorListener
  extends SavegameConflictSolver 
{
  RequiredUpdateErrorListener(RequiredUpdateTask outerTask) { }
}
