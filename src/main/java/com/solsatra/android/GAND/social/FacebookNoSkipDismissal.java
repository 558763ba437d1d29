/*
 * Dismissal object for the online login error dialog; its constructor ignores the callback.
 */
package com.solsatra.android.GAND.social;

final class FacebookNoSkipDismissal extends SavegameConflictSolver
{
    FacebookNoSkipDismissal(FacebookLoginCallback2 callback)
    {

    }
}
