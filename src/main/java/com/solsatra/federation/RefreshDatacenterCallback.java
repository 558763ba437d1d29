/*
 * Turns the HTTP result of a datacenter-list request into a result callback: on status 200 it
 * stores the preferred datacenter in RmsStore and reports the new value as a string; any other
 * status is forwarded unchanged, and a null response becomes status 1008.
 */
package com.solsatra.federation;

import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.stream.RmsStore;
import com.solsatra.gllib.stream.HttpResponse;
import com.solsatra.gllib.stream.PackManager;
import com.solsatra.gllib.stream.ResponseCallback;
import com.solsatra.callback.ResultCallback;

final class RefreshDatacenterCallback implements ResponseCallback {
    private ResultCallback callback;

    /**
     * The worker argument is not stored; only the result callback is kept.
     */
    RefreshDatacenterCallback(FederationWorker worker, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResult(HttpResponse response) {
        if (response != null) {
            if (response.statusCode == 200) {
                // The response body is not read here; the preferred datacenter comes from
                // PackManager's static field instead.
                String preferredDatacenter = PackManager.preferredDc;
                RmsStore.setDatacenter(preferredDatacenter);
                GLLib.log("FederationWorker: refreshDatacenterInfo => DataCenter updated to prefered one = " 
                    + RmsStore.getDatacenter());
                callback.onData("Datacenter updated to: " + RmsStore.getDatacenter());
            } else {
                GLLib.log("FederationWorker: refreshDatacenterInfo => Error in response when refreshing DataCenter info : " 
                    + response.statusCode);
                callback.onStatus(response.statusCode);
            }
        } else {
            GLLib.log("FederationWorker: refreshDatacenterInfo => Null FederationResponse received when trying to refresh DataCenter info");
            
            callback.onStatus(1008);
            
        }
    }
}
