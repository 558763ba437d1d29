/*
 * Log-only result callback for the device-info call made during federation init; it logs success
 * or the numeric status, ignores the task passed in, and forwards nothing.
 */
package com.solsatra.federation;

import com.solsatra.gllib.GLLib;
import com.solsatra.callback.ResultCallback;

final class AutoSetDeviceInfoCallback implements ResultCallback {
    AutoSetDeviceInfoCallback(FederationInitTask task) {
    }

    @Override
    public final void onStatus(int status) {
        GLLib.log(new StringBuilder("FederationWorker: Auto set device info error ").append(status).toString());
    }

    @Override
    public final void onData(Object data) {
        GLLib.log("FederationWorker: Auto set device info worked fine");
    }
}
