// Stand-in for Google Play services (ListenerRemoval): the removal of a registered listener
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.StatusException;
import com.google.android.gms.tasks.TaskSource;

final class ListenerRemoval extends ApiCallBase {
    private final ListenerKey<?> key;
    private final TaskSource<Boolean> task;

    ListenerRemoval(ListenerKey<?> key, TaskSource<Boolean> task) {
        this.key = key;
        this.task = task;
    }

    public final void attachTracker(ConnectionTracker tracker, boolean connected) {
        tracker.taskPending.put(task, Boolean.valueOf(connected));
        task.addListener(new TaskCompletionListener(tracker, task));
    }

    public final void run(ApiClientImpl<?> client) {
        task.setResult(Boolean.valueOf(client.listeners.remove(key) != null));
    }

    public final void failWithException(Exception e) {
        task.setException(e);
    }

    public final void failWithStatus(Status status) {
        task.setException(new StatusException(status));
    }
}
