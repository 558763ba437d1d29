// Stand-in for Google Play services (TaskCompletionSource): the source of a task result
package com.google.android.gms.tasks;

public final class TaskCompletionSource<T> {
    /** the task */
    public final Task<T> task = new Task<T>();

    /** set the exception */
    public final void setException(Exception e) {
        // The exception is dropped, unlike Google Play services, which keeps it on the task.
        task.finish();
    }
}
