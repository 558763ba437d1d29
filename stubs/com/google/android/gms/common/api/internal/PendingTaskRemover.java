// Stand-in for Google Play services (PendingTaskRemover): drops a finished task from the tracker
package com.google.android.gms.common.api.internal;

public final class PendingTaskRemover<T> implements com.google.android.gms.d.b<T> {
    private final PendingTaskTracker tracker;
    private final com.google.android.gms.d.c<T> source;

    public PendingTaskRemover(PendingTaskTracker tracker, com.google.android.gms.d.c<T> source) {
        this.tracker = tracker;
        this.source = source;
    }

    public final void b(com.google.android.gms.d.h<T> task) {
        tracker.pendingTasks.remove(source);
    }
}
