/*
 * Starts the recovery path when its wrapped request succeeds: it requests the datacenter list for
 * the current country, RefreshDatacenterCallback stores the preferred datacenter, and
 * RetryLinkCallback then reruns initFederation with the account details kept in this task.
 */
package com.solsatra.federation;

import com.solsatra.gllib.stream.DataCenterListHandler;
import com.solsatra.gllib.stream.RmsStore;
import com.solsatra.callback.CallbackWrapper;
import com.solsatra.callback.ResultCallback;
import com.solsatra.net.OnlineUtils;

final class UpdateDeviceInfoTask extends CallbackWrapper {
    /**
     * These fields are package-visible so that RetryLinkCallback can read them for the retry.
     */
    final FederationWorker manager;
    final String accountId;
    final String accountName;
    final String accountSecret;
    final ResultCallback callback;

    UpdateDeviceInfoTask(FederationWorker worker, ResultCallback wrapperCallback, String accountId, String accountName, String accountSecret, ResultCallback callback) {
        super(wrapperCallback);
        this.manager = worker;
        this.accountId = accountId;
        this.accountName = accountName;
        this.accountSecret = accountSecret;
        this.callback = callback;
    }

    @Override
    public final void onData(Object data) {
        FederationWorker worker = this.manager;
        // Refreshes the datacenter info first, then retries the init
        RetryLinkCallback retryCallback = new RetryLinkCallback(this);
        // The country from OnlineUtils selects which datacenter list is requested.
        String country = OnlineUtils.getCountry();
        RefreshDatacenterCallback refreshCallback = new RefreshDatacenterCallback(worker, retryCallback);
        RmsStore.request("dcm", country, new DataCenterListHandler(refreshCallback, null));
    }
}
