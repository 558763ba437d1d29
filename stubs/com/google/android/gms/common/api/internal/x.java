// Stand-in for Google Play services (x): drops a finished task from the tracker
package com.google.android.gms.common.api.internal;

public final class x<T> implements com.google.android.gms.d.b<T> {
    private final w tracker;
    private final com.google.android.gms.d.c<T> source;

    public x(w tracker, com.google.android.gms.d.c<T> source) {
        this.tracker = tracker;
        this.source = source;
    }

    public final void b(com.google.android.gms.d.h<T> task) {
        tracker.bhK.remove(source);
    }
}
