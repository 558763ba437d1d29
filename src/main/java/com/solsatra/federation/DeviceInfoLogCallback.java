/*
 * Log-only result callback for a device-info update; the worker passed to the constructor is
 * ignored, and neither a status nor data is forwarded anywhere.
 */
package com.solsatra.federation;

import com.solsatra.gllib.GLLib;
import com.solsatra.callback.ResultCallback;

public final class DeviceInfoLogCallback implements ResultCallback {
    public DeviceInfoLogCallback(FederationWorker worker) {
    }

    @Override
    public final void onStatus(int status) {
        GLLib.log("FederationWorker. onRefreshedStandardProfile: Error on update device info");
    }

    @Override
    public final void onData(Object data) {
        GLLib.log("FederationWorker. onRefreshedStandardProfile: The device info was updated correctly");
    }
}
