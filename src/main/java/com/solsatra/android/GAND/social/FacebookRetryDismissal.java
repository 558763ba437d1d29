/*
 * Dismissal object for the login error 2002 dialog; its constructor ignores the callback.
 */
package com.solsatra.android.GAND.social;

final class FacebookRetryDismissal extends SavegameConflictSolver
{
    FacebookRetryDismissal(FacebookLoginCallback2 callback)
    {

    }
}
