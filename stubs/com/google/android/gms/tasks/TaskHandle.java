// Stand-in for Google Play services (TaskHandle): a task
package com.google.android.gms.tasks;

public interface TaskHandle {
}
