/*
 * Dismissal object for the offline login error dialog; its constructor ignores the callback.
 */
package com.solsatra.android.GAND.social;

final class FacebookSkipDismissal extends SavegameConflictSolver
{
    FacebookSkipDismissal(FacebookLoginCallback2 callback)
    {

    }
}
