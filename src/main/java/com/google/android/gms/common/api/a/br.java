package com.google.android.gms.common.api.a;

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
public final class br {

    public final void UE() {
        // Iterates over an array snapshot, because removing from the synchronized set while
        // iterating it would fail.
        for (BasePendingResult r : this.bjp.toArray(br.bjo)) {
            r.a((bs) null);
            r.getCallId();
            // Only results for which UJ reports true are dropped; the rest stay tracked.
            if (!r.UJ()) continue;
            this.bjp.remove(r);
        }
    }

   /**
    * Weakly held results that this registry tracks.
    */
   public final Set<BasePendingResult<?>> bjp;


    /**
    * Tracks the given result and registers this registry's listener on it.
    * @param pendingResult The result to track.
    */
    /* package */ final void c(BasePendingResult<? extends com.google.android.gms.common.api.ApiResult> pendingResult) {
       // The result is added to the set before the listener is attached.
       this.bjp.add(pendingResult);
       pendingResult.a(this.bjq);
   }

   private final bs bjq = new com.google.android.gms.common.api.connection.PendingResultRemover(this);
   
   private final Map<com.google.android.gms.common.api.ApiClientKey<?>, com.google.android.gms.common.api.ApiClient> biC;
   
   public br(Map<com.google.android.gms.common.api.ApiClientKey<?>, com.google.android.gms.common.api.ApiClient> clients) {
       // A weak-keyed set wrapped for synchronized access. Iteration still needs a snapshot or
       // external locking.
       this.bjp = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<BasePendingResult<?>, Boolean>()));

       this.biC = clients;
   }
   
   public static final Status bjn;
   
   /**
    * Zero-length array, used only as the type hint for toArray.
    */
   static final BasePendingResult<?>[] bjo = new BasePendingResult[0];

    static {
        // Status code 8, carrying a message saying the connection was lost.
        bjn = new Status(8, "The connection to Google Play services was lost");
    }
}
