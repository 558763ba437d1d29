/*
 * Keeps a weakly held set of BasePendingResults. add puts a result in the set and gives it a
 * listener that wraps this registry. release detaches that listener from every result and removes
 * those for which cancelIfNotInChain returns true.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.connection.BasePendingResult;

import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Registry that tracks pending results weakly, so results that are otherwise unreferenced can be
 * collected.
 */
public final class WeakPendingResultRegistry {

    public final void release() {
        // Iterates over an array snapshot, because removing from the synchronized set while
        // iterating it would fail.
        for (BasePendingResult r : this.pendingResults.toArray(WeakPendingResultRegistry.EMPTY_RESULTS)) {
            // The listener is cleared first, so a result consumed during or after release no
            // longer reports back to this registry.
            r.setResultConsumedListener((ResultConsumedListener) null);
            r.getCallId();
            // Only results for which cancelIfNotInChain reports true are dropped; the rest stay tracked.
            if (!r.cancelIfNotInChain()) continue;
            // An entry for which cancelIfNotInChain returns false stays in the set but no longer
            // has the listener, so it is still tracked without notifying this registry.
            this.pendingResults.remove(r);
        }
    }

   /**
    * Weakly held results that this registry tracks.
    */
   public final Set<BasePendingResult<?>> pendingResults;


    /**
    * Tracks the given result and registers this registry's listener on it.
    * @param pendingResult The result to track.
    */
    /* package */ final void add(BasePendingResult<? extends com.google.android.gms.common.api.ApiResult> pendingResult) {
       // The result is added to the set before the listener is attached.
       this.pendingResults.add(pendingResult);
       // Adding the same result again leaves the set unchanged, since a Set ignores duplicates,
       // and sets the same listener again.
       pendingResult.setResultConsumedListener(this.consumedListener);
   }

   /**
    * A single listener instance, created once per registry, is shared by every tracked result.
    */
   private final ResultConsumedListener consumedListener = new com.google.android.gms.common.api.connection.PendingResultRemover(this);
   
   private final Map<com.google.android.gms.common.api.ApiClientKey<?>, com.google.android.gms.common.api.ApiClient> clients;
   
   public WeakPendingResultRegistry(Map<com.google.android.gms.common.api.ApiClientKey<?>, com.google.android.gms.common.api.ApiClient> clients) {
       // A weak-keyed set wrapped for synchronized access. Iteration still needs a snapshot or
       // external locking.
       this.pendingResults = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<BasePendingResult<?>, Boolean>()));

       this.clients = clients;
   }
   
   /**
    * Assigned once, in the static initializer below, when the class loads.
    */
   public static final Status CONNECTION_LOST_STATUS;
   
   /**
    * Zero-length array, used only as the type hint for toArray.
    */
   static final BasePendingResult<?>[] EMPTY_RESULTS = new BasePendingResult[0];

    static {
        // Status code 8, carrying a message saying the connection was lost.
        CONNECTION_LOST_STATUS = new Status(8, "The connection to Google Play services was lost");
    }
}
