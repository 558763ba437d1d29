// Stand-in for Google Play services (h): a task
package com.google.android.gms.d;

import java.util.ArrayList;

public final class h<T> {
    T result;
    boolean complete;
    private final ArrayList<b<T>> listeners = new ArrayList<b<T>>();

    /** add a completion listener */
    public synchronized void a(b<T> listener) {
        if (complete) listener.b(this);
        else listeners.add(listener);
    }

    synchronized void finish() {
        complete = true;
        for (b<T> l : listeners) l.b(this);
        listeners.clear();
    }
}
