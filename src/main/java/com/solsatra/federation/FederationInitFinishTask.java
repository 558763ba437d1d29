/*
 * Final step of federation init, run when the credential fetch succeeds: it logs completion and
 * sends a fixed message, not the received data, to the original callback held by the parent
 * FederationInitTask.
 */
package com.solsatra.federation;

import com.solsatra.gllib.GLLib;
import com.solsatra.callback.CallbackWrapper;
import com.solsatra.callback.ResultCallback;

final class FederationInitFinishTask extends CallbackWrapper {
    private FederationInitTask parentTask;

    FederationInitFinishTask(FederationInitTask parentTask, ResultCallback callback) {
        super(callback);
        this.parentTask = parentTask;
    }

    @Override
    public final void onData(Object data) {
        GLLib.log("FederationWorker: All my account credentials updated.");
        GLLib.log("FederationWorker: Federation Init finished correctly");
        this.parentTask.callback.onData("Federation Init finished");
    }
}
