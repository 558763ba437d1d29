/*
 * Tracks a client's pending results and task sources in weak, synchronized maps, so entries
 * disappear once their keys are garbage-collected. It fails them in bulk. Each entry's Boolean
 * flag decides whether a plain cancel reaches it, while a suspension fails every entry.
 */
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.StatusException;
import com.google.android.gms.common.api.internal.WeakPendingResultRegistry;
import com.google.android.gms.tasks.TaskSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class ConnectionTracker {
   /**
    * A true value marks entries that cancelPending fails; false entries are failed only by
    * cancelAllOnSuspend.
    */
   final Map<PendingResult<?>, Boolean> apiPending = Collections.synchronizedMap(new WeakHashMap<>());
   final Map<TaskSource<?>, Boolean> taskPending = Collections.synchronizedMap(new WeakHashMap<>());

   /**
    * Each map is copied under its own lock and the entries are failed outside it, so completion
    * listeners that remove entries never change a map being iterated. Entries are not removed
    * here. For example, with failAll false, {A: true, B: false} fails only A.
    */
   private final void failPending(boolean failAll, Status status) {
      Map<PendingResult<?>, Boolean> results;
      synchronized (this.apiPending) {
         results = new HashMap<>(this.apiPending);
      }

      Map<TaskSource<?>, Boolean> tasks;
      synchronized (this.taskPending) {
         tasks = new HashMap<>(this.taskPending);
      }

      for (Map.Entry<PendingResult<?>, Boolean> entry : results.entrySet()) {
         if (!failAll && !entry.getValue()) {
            continue;
         }
         entry.getKey().forceFailure(status);
      }

      for (Map.Entry<TaskSource<?>, Boolean> entry : tasks.entrySet()) {
         if (!failAll && !entry.getValue()) {
            continue;
         }
         entry.getKey().setException(new StatusException(status));
      }
   }

   final boolean hasPending() {
      return !this.apiPending.isEmpty() || !this.taskPending.isEmpty();
   }

   public final void cancelPending() {
      this.failPending(false, ClientHost.CANCELED_STATUS);
   }

   public final void cancelAllOnSuspend() {
      this.failPending(true, WeakPendingResultRegistry.CONNECTION_LOST_STATUS);
   }
}
