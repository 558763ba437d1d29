// Stand-in for Google Play services (TaskSource): the source of a task result
package com.google.android.gms.tasks;

import java.util.ArrayList;

public final class TaskSource<T> implements TaskHandle {
    private boolean complete;
    private final ArrayList<TaskListener> listeners = new ArrayList<TaskListener>();

    public synchronized void setResult(T value) {
        finish();
    }

    public synchronized void setException(Exception e) {
        finish();
    }

    public synchronized void addListener(TaskListener listener) {
        // This calls the listener at once on the caller's thread; Play services calls it on the
        // main thread.
        if (complete) listener.onComplete(this);
        else listeners.add(listener);
    }

    private void finish() {
        complete = true;
        for (TaskListener l : listeners) l.onComplete(this);
        listeners.clear();
    }
}
