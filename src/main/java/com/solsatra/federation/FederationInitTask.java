/*
 * First step after the init request succeeds: for anonymous stored credentials it keeps the stored
 * user name, calls connectWithDefaults with a log-only AutoSetDeviceInfoCallback, and then
 * requests the profile so FetchCredentialsTask can rebuild the credential set before
 * FederationInitFinishTask reports completion.
 */
package com.solsatra.federation;

import com.solsatra.gllib.stream.RmsStore;
import com.solsatra.callback.CallbackWrapper;
import com.solsatra.callback.ResultCallback;

final class FederationInitTask extends CallbackWrapper {
    private FederationWorker manager;
    private String accountId;
    private String accountName;
    final ResultCallback callback;

    FederationInitTask(FederationWorker worker, ResultCallback wrapperCallback, String accountId, String accountName, ResultCallback callback) {
        super(wrapperCallback);
        manager = worker;
        this.accountId = accountId;
        this.accountName = accountName;
        this.callback = callback;
    }

    @Override
    public final void onData(Object data) {
        String credentialType = RmsStore.getCredentialType();
        // Only the anonymous type copies the stored user name; any other type leaves lastUserName
        // unchanged.
        if ("anonymous".equals(credentialType)) {
            String userName = RmsStore.getUserName();
            manager.lastUserName = userName;
        }
        manager.connectWithDefaults(null, accountId, accountName, null, new AutoSetDeviceInfoCallback(this));
        FederationWorker worker = manager;
        FederationInitFinishTask finishTask = new FederationInitFinishTask(this, this.callback);
        // The same finish task is passed as both the wrapper callback and the success callback of
        // the fetch step.
        worker.requestMe(null, new FetchCredentialsTask(worker, finishTask, finishTask));
    }
}
