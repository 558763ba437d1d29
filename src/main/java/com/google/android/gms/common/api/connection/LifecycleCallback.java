/*
 * Lifecycle fragment tied to ClientHost. On start or resume it registers itself when it has
 * pending API keys, it forwards resolution outcomes, and on stop it clears the host's active
 * callback and keys if it is the active callback.
 */
package com.google.android.gms.common.api.connection;

import android.support.v4.util.ArraySet;

import com.google.android.gms.common.ConnectionResult;

public final class LifecycleCallback extends LifecycleActivity {
   /**
    * A non-empty set triggers addLifecycleCallback on each start and resume.
    */
   ArraySet<ApiKey<?>> pendingKeys;

   private final void checkPendingKeys() {
      if (!this.pendingKeys.isEmpty()) {
         ((ClientHost) null).addLifecycleCallback(this);
      }
   }

   @Override
   protected final void onResolutionSucceeded() {
      ((ClientHost) null).onResolutionSucceeded();
   }

   @Override
   protected final void onResolutionFailed(ConnectionResult result, int clientId) {
      ((ClientHost) null).onResolutionFailed(result, clientId);
   }

   @Override
   public final void onResume() {
      super.onResume();
      this.checkPendingKeys();
   }

   @Override
   public final void onStart() {
      super.onStart();
      this.checkPendingKeys();
   }

   /**
    * Uses the same lock as ApiClientImpl.notifyErrorHandler, and clears the callback and keys only
    * when this exact instance is the active one.
    */
   @Override
   public final void onStop() {
      super.onStop();
      synchronized (ClientHost.lock) {
         if (((ClientHost) null).activeCallback == this) {
            ((ClientHost) null).activeCallback = null;
            ((ClientHost) null).activeKeys.clear();
         }
      }
   }

   /**
    * Passes null to the superclass constructor.
    */
   protected LifecycleCallback() {
      super(null);
   }
}
