// Stand-in for Google Play services (b): a task completion listener
package com.google.android.gms.d;

public interface b<T> {
    /** the task finished */
    void b(h<T> task);
}
