/*
 * Logs each connectivity change; when the connection drops, it cancels every pending federation
 * request and Facebook operation, and going back online only logs.
 */
package com.solsatra.callback;

import com.solsatra.gllib.GLLib;

// connectivity listeners
final class ConnectionListener implements FlagCallback
{
    @Override
    public final void onFlag(boolean status)
    {
        GLLib.log("Online: Detected change in connectionStatus: Online? " + status);

        // Connection down: pending operations are notified as failed
        if(status == false){

            // Workers are static fields that may be null, so each one is checked separately before
            // cancelling.
            if (com.solsatra.callback.OnlineManager.federationWorker != null)
            {
                com.solsatra.callback.OnlineManager.federationWorker.cancelAllRequests();
            }

            if (com.solsatra.callback.OnlineManager.facebookWorker != null)
            {
                com.solsatra.callback.OnlineManager.facebookWorker.cancelAllOperations();
            }
        }
    }
}
