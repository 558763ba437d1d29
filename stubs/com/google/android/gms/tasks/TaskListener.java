// Stand-in for Google Play services (TaskListener): a task completion listener
package com.google.android.gms.tasks;

public interface TaskListener {
    void onComplete(TaskHandle task);
}
