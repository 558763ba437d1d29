/*
 * Result callback that only logs whether removing the Coppa info from the standard profile failed
 * or succeeded; it passes no outcome on and does not retry.
 */
package com.solsatra.android.GAND.social;

final class CoppaRemovalCallback implements com.solsatra.callback.ResultCallback
{
    @Override
    public final void onStatus(int errorType)
    {
        com.solsatra.android.GAND.engine.Log2.debug("DMKOnline: ERROR: Couldn't remove Coppa info from Standard profile !!! ");
    }

    @Override
    public final void onData(Object result)
    {
        com.solsatra.android.GAND.engine.Log2.debug("DMKOnline: Successfully removed Coppa info from standard profile");
    }
}
