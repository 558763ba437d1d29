// Stand-in for Google Play services (TaskApiCall): a call that answers a task
package com.google.android.gms.common.api.connection;

public abstract class TaskApiCall extends ApiCallBase {
    /** what the call runs, with the features it needs */
    public final TaskApiExecutor<?, ?> executor;

    protected TaskApiCall(TaskApiExecutor<?, ?> executor) {
        this.executor = executor;
    }
}
