// Stand-in for Google Play services (x): drops a finished task from the tracker
package com.google.android.gms.common.api.a;

public final class x<T> implements com.google.android.gms.tasks.OnCompleteListener<T> {
    private final w tracker;
    private final com.google.android.gms.tasks.TaskCompletionSource<T> source;

    public x(w tracker, com.google.android.gms.tasks.TaskCompletionSource<T> source) {
        this.tracker = tracker;
        this.source = source;
    }

    public final void onComplete(com.google.android.gms.tasks.Task<T> task) {
        tracker.bhK.remove(source);
    }
}
