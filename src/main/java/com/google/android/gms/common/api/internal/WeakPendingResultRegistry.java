package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.connection.f;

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
        for (f r : this.pendingResults.toArray(WeakPendingResultRegistry.EMPTY_RESULTS)) {
            r.a((ResultConsumedListener) null);
            r.UC();
            // Only results for which UJ reports true are dropped; the rest stay tracked.
            if (!r.UJ()) continue;
            this.pendingResults.remove(r);
        }
    }

   /**
    * Weakly held results that this registry tracks.
    */
   public final Set<f<?>> pendingResults;


    /**
    * Tracks the given result and registers this registry's listener on it.
    * @param pendingResult The result to track.
    */
    /* package */ final void add(f<? extends com.google.android.gms.common.api.x> pendingResult) {
       // The result is added to the set before the listener is attached.
       this.pendingResults.add(pendingResult);
       pendingResult.a(this.consumedListener);
   }

   private final ResultConsumedListener consumedListener = new android.support.v4.c.a_2(this);
   
   private final Map<com.google.android.gms.common.api.d<?>, com.google.android.gms.common.api.j> clients;
   
   public WeakPendingResultRegistry(Map<com.google.android.gms.common.api.d<?>, com.google.android.gms.common.api.j> clients) {
       // A weak-keyed set wrapped for synchronized access. Iteration still needs a snapshot or
       // external locking.
       this.pendingResults = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<f<?>, Boolean>()));

       this.clients = clients;
   }
   
   public static final Status CONNECTION_LOST_STATUS;
   
   /**
    * Zero-length array, used only as the type hint for toArray.
    */
   static final f<?>[] EMPTY_RESULTS = new f[0];

    static {
        // Status code 8, carrying a message saying the connection was lost.
        CONNECTION_LOST_STATUS = new Status(8, "The connection to Google Play services was lost");
    }
}
