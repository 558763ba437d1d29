/*
 * Removes a task source from the tracker's taskPending map when its task completes, so later
 * cancelPending or cancelAllOnSuspend calls no longer fail a finished task.
 */
package com.google.android.gms.common.api.connection;

import com.google.android.gms.tasks.TaskHandle;
import com.google.android.gms.tasks.TaskListener;
import com.google.android.gms.tasks.TaskSource;

final class TaskCompletionListener implements TaskListener {
   private final ConnectionTracker tracker;
   private final TaskSource task;

   TaskCompletionListener(ConnectionTracker tracker, TaskSource task) {
      this.tracker = tracker;
      this.task = task;
   }

   @Override
   public final void onComplete(TaskHandle completedTask) {
      // If the weak map has already dropped the entry, this removal changes nothing.
      this.tracker.taskPending.remove(this.task);
   }
}
