// Stand-in for Google Play services (Task): a task
package com.google.android.gms.tasks;

import java.util.ArrayList;

public final class Task<T> {
    T result;
    boolean complete;
    private final ArrayList<OnCompleteListener<T>> listeners = new ArrayList<OnCompleteListener<T>>();

    /** add a completion listener */
    public synchronized void addOnCompleteListener(OnCompleteListener<T> listener) {
        // The listener runs on the caller's thread, unlike Google Play services, which runs it on
        // the main thread.
        if (complete) listener.onComplete(this);
        else listeners.add(listener);
    }

    synchronized void finish() {
        complete = true;
        for (OnCompleteListener<T> l : listeners) l.onComplete(this);
        listeners.clear();
    }
}
