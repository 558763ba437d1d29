/*
 * Second half of the retry path: once the datacenter refresh succeeds it reruns initFederation
 * with the account details stored in the task, while a failure status goes straight to the task's
 * callback.
 */
package com.solsatra.federation;

import com.solsatra.callback.ResultCallback;

final class RetryLinkCallback implements ResultCallback {
    private UpdateDeviceInfoTask task;

    RetryLinkCallback(UpdateDeviceInfoTask task) {
        this.task = task;
    }

    @Override
    public final void onStatus(int status) {
        task.callback.onStatus(status);
    }

    @Override
    public final void onData(Object data) {
        task.manager.initFederation(task.accountId, task.accountName, task.accountSecret, task.callback);
    }
}
