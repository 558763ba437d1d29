/*
 * Dismissal object for the offline dialog opened by FacebookFallbackListener; its constructor
 * ignores the listener.
 */
package com.solsatra.android.GAND.social;

final class SaveConflictDismissal extends SavegameConflictSolver
{
    SaveConflictDismissal(FacebookFallbackListener listener)
    {

    }
}
