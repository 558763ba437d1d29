// Stand-in for Google Play services (c): the source of a task result
package com.google.android.gms.d;

public final class c<T> {
    /** the task */
    public final h<T> bsQ = new h<T>();

    /** set the exception */
    public final void f(Exception e) {
        // The exception is dropped and the task just finishes; a real task source keeps it for the
        // listeners to read.
        bsQ.finish();
    }
}
