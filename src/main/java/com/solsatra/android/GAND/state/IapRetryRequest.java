/*
 * Empty SavegameConflictSolver subclass created for the IAP error dialog; its constructor keeps
 * nothing from the handler.
 */
package com.solsatra.android.GAND.state;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class IapRetryRequest extends SavegameConflictSolver
{
    IapRetryRequest(IapResultHandler iapresulthandler)
    {
    }
}
