// Stand-in for Google Play services (PendingTaskRemover): drops a finished task from the tracker
package com.google.android.gms.common.api.internal;

public final class PendingTaskRemover<T> implements com.google.android.gms.tasks.OnCompleteListener<T> {
    private final PendingTaskTracker tracker;
    private final com.google.android.gms.tasks.TaskCompletionSource<T> source;

    public PendingTaskRemover(PendingTaskTracker tracker, com.google.android.gms.tasks.TaskCompletionSource<T> source) {
        this.tracker = tracker;
        this.source = source;
    }

    public final void onComplete(com.google.android.gms.tasks.Task<T> task) {
        tracker.pendingTasks.remove(source);
    }
}
