// Stand-in for Google Play services (OnCompleteListener): a task completion listener
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    /** the task finished */
    void onComplete(Task<T> task);
}
