/*
 * Runs API calls directly against clients held in a ConnectionTracker2's registry. tryConnect
 * completes the connection at once when no results are pending; otherwise it sets started, and a
 * later connect submits a ConnectedTask. A lost remote object during a call submits a SuspendTask.
 */
package com.google.android.gms.common.api.connection;

import android.os.Bundle;
import android.os.DeadObjectException;
import com.google.android.gms.common.internal.Preconditions;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiClientKey;
import com.google.android.gms.common.api.ApiDescriptor;
import com.google.android.gms.common.api.ApiResult;
import com.google.android.gms.common.api.BaseClient;
import com.google.android.gms.common.api.ConnectableClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ClientWrapper;

import java.util.Iterator;

public final class ClientProxy implements PermissionUtil {
   /**
    * Set by tryConnect when pending results exist and cleared by connect. It is passed to the
    * listener on suspension.
    */
   boolean started = false;
   final ConnectionTracker2 connectionTracker;

   public ClientProxy(ConnectionTracker2 connectionTracker) {
      this.connectionTracker = connectionTracker;
   }

   @Override
   public final void connect() {
      if (this.started) {
         this.started = false;
         this.connectionTracker.submit(new ConnectedTask(this, this));
      }
   }

   @Override
   public final void onStart() {
   }

   /**
    * Returns false when already started, and also when results are pending; in that case each
    * pending holder's callback is cleared. Otherwise completeConnection(null) is called and the
    * method returns true.
    */
   @Override
   public final boolean tryConnect() {
      boolean result = true;
      if (this.started) {
         result = false;
      } else if (this.connectionTracker.registry.hasPendingResults()) {
         this.started = true;
         Iterator<ResultHolder> iterator = this.connectionTracker.registry.pendingHolders.iterator();
         while (iterator.hasNext()) {
            iterator.next().callback = null;
         }
         result = false;
      } else {
         this.connectionTracker.completeConnection(null);
      }
      return result;
   }

   /**
    * The call is tracked before anything can fail. A missing client for the call's key throws with
    * the "not requested" message. A disconnected client whose key is listed as unavailable gets
    * status 17 instead of running. The call object is returned whether it ran, failed or hit a
    * DeadObjectException.
    */
   @Override
   public final <A extends BaseClient, T extends ApiCallWrapper<? extends ApiResult, A>> T execute(T call) {
      try {
         this.connectionTracker.registry.requestRunner.track(call);
         ClientRegistry registry = this.connectionTracker.registry;
         ApiClientKey clientKey = call.key;
         ConnectableClient client = registry.clients.get(clientKey);
         BaseClient baseClient = client;
         Preconditions.checkNotNull(baseClient, "Appropriate Api was not requested.");
         if (!client.isConnected() && this.connectionTracker.unavailableKeys.containsKey(call.key)) {
            call.setFailedResult(new Status(17));
         } else {
            call.run(baseClient instanceof ClientWrapper
                  ? ((ClientWrapper) baseClient).wrappedClient : baseClient);
         }
      } catch (DeadObjectException e) {
         this.connectionTracker.submit(new SuspendTask(this, this));
      }

      return call;
   }

   @Override
   public final void onApiConnectionFailed(ConnectionResult result, ApiDescriptor<?> api, boolean optional) {
   }

   @Override
   public final void onConnected(Bundle connectionHint) {
   }

   /**
    * The connection is completed with null before the listener hears the cause and the started
    * flag.
    */
   @Override
   public final void onConnectionSuspended(int cause) {
      this.connectionTracker.completeConnection(null);
      this.connectionTracker.listener.onConnectionSuspended(cause, this.started);
   }
}
