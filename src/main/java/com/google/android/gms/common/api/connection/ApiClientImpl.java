/*
 * Manages one API client on the host's handler thread. It builds the connectable client, connects
 * it (starting the sign-in client first when sign-in is required), and sends calls through a
 * pending queue that is drained once the client reports a connection. Task calls that need
 * features the connected service lacks are either held back, with delayed handler messages 15 and
 * 16 keyed by a FeatureKey, or failed at once. Connection callbacks that arrive on other threads
 * are reposted onto the handler's looper, and most public methods check that they run on that
 * thread.
 */
package com.google.android.gms.common.api.connection;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import com.google.android.gms.common.internal.ArrayUtils;
import com.google.android.gms.common.internal.Preconditions;
import android.support.v4.util.ArrayMap;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.ApiDescriptor;
import com.google.android.gms.common.api.ApiInstance;
import com.google.android.gms.common.api.BaseClient;
import com.google.android.gms.common.api.ClientOptions;
import com.google.android.gms.common.api.ConnectableClient;
import com.google.android.gms.common.api.FeatureUnavailableException;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ClientWrapper;
import com.google.android.gms.common.internal.ObjectUtils;
import com.google.android.gms.tasks.TaskSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public final class ApiClientImpl<O extends ClientOptions> implements ApiConnectionFailedListener, ConnectionCallbacks,
      OnConnectionFailedListener {
   /**
    * Calls waiting for a connection or for required features. flushQueue runs them in insertion
    * order once connected, and failAll empties the queue.
    */
   private final Queue<ApiCallBase> pendingQueue;
   final ClientHost manager;
   final ConnectableClient client;
   private final BaseClient baseClient;
   private final ApiKey<O> apiKey;
   /**
    * Each callback is told the next connection outcome by notifyPendingCallbacks, which then
    * clears the set, so a registered callback hears at most one outcome.
    */
   final Set<ResultCallback> pendingCallbacks;
   /**
    * disconnect enqueues a ListenerRemoval for every key here, and disconnectIfIdle refuses to
    * disconnect while this map is non-empty.
    */
   final Map<ListenerKey<?>, ClientHolder> listeners;
   final int clientId;
   /**
    * Feature keys still awaiting resolution. Lookups use indexOf and remove with a freshly built
    * FeatureKey, so they depend on FeatureKey's value equality.
    */
   final List<FeatureKey> pendingFeatureKeys;
   /**
    * Set by onSuspend, or by onConnectionFailed for error code 18. While it is true, delayed
    * messages 9 and 11 may be pending; cancelSuspendMessages removes them and resets the flag.
    */
   boolean stopped;
   private final ConnectionTracker pendingResultsTracker;
   final SignInClient signInClient;
   /**
    * Last failure, kept only when it arrived with an empty queue. enqueue replays it through
    * onConnectionFailed when it has a resolution, instead of calling connect again.
    */
   private ConnectionResult connectionResult;

   /**
    * The client is built on the handler's looper with this object as its callback target.
    * baseClient is unwrapped from a ClientWrapper so calls run against the inner client.
    * signInClient stays null unless the client requires sign-in, and connect uses it only under
    * that same condition.
    */
   public ApiClientImpl(ClientHost host, ApiInstance api) {
      this.manager = host;
      this.pendingQueue = new LinkedList<>();
      this.pendingCallbacks = new HashSet<>();
      this.listeners = new HashMap<>();
      this.pendingFeatureKeys = new ArrayList<>();
      this.connectionResult = null;
      this.client = api.buildClient(host.handler.getLooper(), this);
      if (this.client instanceof ClientWrapper) {
         this.baseClient = ((ClientWrapper) this.client).wrappedClient;
      } else {
         this.baseClient = this.client;
      }

      this.apiKey = api.apiKey;
      this.pendingResultsTracker = new ConnectionTracker();
      this.clientId = api.clientId;
      if (this.client.requiresSignIn()) {
         this.signInClient = api.createSignInClient(host.context, host.handler);
      } else {
         this.signInClient = null;
      }
   }

   /**
    * Removing any pending message 12 for this key before posting a new one keeps at most one such
    * message per key, always delayed by heartbeatDelay from the latest call.
    */
   private final void scheduleHeartbeat() {
      this.manager.handler.removeMessages(12, this.apiKey);
      this.manager.handler.sendMessageDelayed(this.manager.handler.obtainMessage(12, this.apiKey), this.manager.heartbeatDelay);
   }

   /**
    * Returns true when the call ran or failed and false when it must stay queued. Calls other than task
    * calls, and task calls with no required features, always run at once.
    */
   private final boolean executeIfPossible(ApiCallBase call) {
      if (!(call instanceof TaskApiCall)) {
         this.runTask(call);
         return true;
      } else {
         TaskApiCall taskCall = (TaskApiCall) call;
         Feature[] requiredFeatures = taskCall.executor.features;
         if (requiredFeatures != null && requiredFeatures.length != 0) {
            Feature[] availableFeatures = this.client.getAvailableFeatures();
            if (availableFeatures == null) {
               availableFeatures = new Feature[0];
            }

            // Builds a name-to-version map of what the client offers. A null array is treated as
            // empty, so every required feature then counts as missing.
            Map<String, Long> availableVersions = new ArrayMap<>(availableFeatures.length);
            for (int index = 0; index < availableFeatures.length; index++) {
               Feature feature = availableFeatures[index];
               availableVersions.put(feature.name, feature.getVersion());
            }

            for (int index = 0; index < requiredFeatures.length; index++) {
               Feature feature = requiredFeatures[index];
               // A feature counts as present when the offered version is at least the required
               // one. For example, required 3 and offered 5 passes, and any stale pending key for
               // it is dropped; offered 2 fails.
               if (availableVersions.containsKey(feature.name) && availableVersions.get(feature.name) >= feature.getVersion()) {
                  this.pendingFeatureKeys.remove(new FeatureKey(this.apiKey, feature, (byte) 0));
                  continue;
               }

               // With autoResolve, a feature already pending only has its message 15 pushed back
               // by retryDelay. A new feature is recorded, gets messages 15 and 16, and a
               // ConnectionResult with code 2 goes to the active error callback or, failing that,
               // to the host's resolver.
               if (taskCall.executor.autoResolve) {
                  FeatureKey featureKey = new FeatureKey(this.apiKey, feature, (byte) 0);
                  int keyIndex = this.pendingFeatureKeys.indexOf(featureKey);
                  if (keyIndex >= 0) {
                     FeatureKey pendingKey = this.pendingFeatureKeys.get(keyIndex);
                     this.manager.handler.removeMessages(15, pendingKey);
                     this.manager.handler.sendMessageDelayed(Message.obtain(this.manager.handler, 15, pendingKey), this.manager.retryDelay);
                  } else {
                     this.pendingFeatureKeys.add(featureKey);
                     this.manager.handler.sendMessageDelayed(Message.obtain(this.manager.handler, 15, featureKey), this.manager.retryDelay);
                     this.manager.handler.sendMessageDelayed(Message.obtain(this.manager.handler, 16, featureKey), this.manager.secondaryRetryDelay);
                     ConnectionResult result = new ConnectionResult(2, null);
                     if (!this.notifyErrorHandler(result)) {
                        this.manager.tryResolveError(result, this.clientId);
                     }
                  }
               } else {
                  // Without autoResolve the call fails here, and true is returned so callers drop
                  // it from the queue.
                  taskCall.failWithException(new FeatureUnavailableException(feature));
                  return true;
               }
               // The loop stops at the first missing feature, so the call stays queued; its other
               // features are checked again only when it is retried.
               return false;
            }

            this.runTask(call);
            return true;
         } else {
            this.runTask(call);
            return true;
         }
      }
   }

   /**
    * The tracker is attached before running so that cancelPending and cancelAllOnSuspend can later
    * fail the call's result. A DeadObjectException is handled as suspension cause 1 followed by a
    * disconnect, and the method then returns normally.
    */
   private final void runTask(ApiCallBase call) {
      call.attachTracker(this.pendingResultsTracker, this.isConnected());

      try {
         call.run(this);
      } catch (DeadObjectException e) {
         this.onConnectionSuspended(1);
         this.client.disconnect();
      }
   }

   /**
    * Returns true only when an active callback exists and this API key is among its active keys.
    * It reads both under ClientHost.lock, which LifecycleCallback.onStop also holds when clearing
    * them.
    */
   private final boolean notifyErrorHandler(ConnectionResult result) {
      synchronized (ClientHost.lock) {
         if (this.manager.activeCallback != null && this.manager.activeKeys.contains(this.apiKey)) {
            this.manager.activeCallback.onConnectionError(result, this.clientId);
            return true;
         }
         return false;
      }
   }

   private final void notifyPendingCallbacks(ConnectionResult result) {
      for (ResultCallback callback : this.pendingCallbacks) {
         String endpointName = null;
         // An endpoint name is looked up only for RESULT_SUCCESS; every other outcome reports
         // null.
         if (ObjectUtils.equal(result, ConnectionResult.RESULT_SUCCESS)) {
            endpointName = this.client.getEndpointName();
         }

         callback.onResult(this.apiKey, result, endpointName);
      }

      this.pendingCallbacks.clear();
   }

   /**
    * Does nothing while the client is already connected or connecting. A non-zero availability
    * code fails immediately through onConnectionFailed without connecting. Otherwise the sign-in
    * client and the main client connect with one shared ClientSession.
    */
   public final void connect() {
      Preconditions.checkHandlerThread(this.manager.handler);
      if (!this.client.isConnected() && !this.client.isConnecting()) {
         int availability = this.manager.availability.checkAvailability(this.manager.context, this.client);
         if (availability != 0) {
            this.onConnectionFailed(new ConnectionResult(availability, null));
         } else {
            ClientSession session = new ClientSession(this.manager, this.client, this.apiKey);
            if (this.client.requiresSignIn()) {
               this.signInClient.connect(session);
            }

            this.client.connect(session);
         }
      }
   }

   /**
    * Fails every tracked result with the connection-lost status and schedules messages 9 and 11
    * after the two retry delays. It also clears the availability cache, so the next connect checks
    * availability again.
    */
   final void onSuspend() {
      this.clearLastError();
      this.stopped = true;
      this.pendingResultsTracker.cancelAllOnSuspend();
      this.manager.handler.sendMessageDelayed(Message.obtain(this.manager.handler, 9, this.apiKey), this.manager.retryDelay);
      this.manager.handler.sendMessageDelayed(Message.obtain(this.manager.handler, 11, this.apiKey), this.manager.secondaryRetryDelay);
      this.manager.availability.cache.clear();
   }

   /**
    * Works on a copy so that pendingQueue can be changed while the loop runs. The loop stops as
    * soon as the client is no longer connected (for example, after a DeadObjectException in
    * runTask), and calls that return false stay queued.
    */
   final void flushQueue() {
      ArrayList<ApiCallBase> calls = new ArrayList<>(this.pendingQueue);
      int size = calls.size();

      for (int index = 0; index < size; ++index) {
         ApiCallBase call = calls.get(index);
         if (!this.client.isConnected()) {
            return;
         }

         if (this.executeIfPossible(call)) {
            this.pendingQueue.remove(call);
         }
      }
   }

   public final void disconnect() {
      Preconditions.checkHandlerThread(this.manager.handler);
      // Queued calls fail with the canceled status. cancelPending then fails only tracked results
      // whose flag is true.
      this.failAll(ClientHost.CANCELED_STATUS);
      this.pendingResultsTracker.cancelPending();
      // The keys are copied to an array first, so the enqueued removals never iterate the live key
      // set.
      ListenerKey[] listenerKeys = this.listeners.keySet().toArray(new ListenerKey[this.listeners.size()]);

      for (ListenerKey listenerKey : listenerKeys) {
         this.enqueue(new ListenerRemoval(listenerKey, new TaskSource<>()));
      }

      this.notifyPendingCallbacks(new ConnectionResult(4));
      if (this.client.isConnected()) {
         this.client.signOut(new ConnectedCallback(this));
      }
   }

   public final void clearLastError() {
      Preconditions.checkHandlerThread(this.manager.handler);
      this.connectionResult = null;
   }

   public final ConnectionResult getLastError() {
      Preconditions.checkHandlerThread(this.manager.handler);
      return this.connectionResult;
   }

   /**
    * Does nothing unless stopped is set, so calling it after a normal connection costs nothing.
    */
   final void cancelSuspendMessages() {
      if (this.stopped) {
         this.manager.handler.removeMessages(11, this.apiKey);
         this.manager.handler.removeMessages(9, this.apiKey);
         this.stopped = false;
      }
   }

   public final boolean isConnected() {
      return this.client.requiresSignIn();
   }

   /**
    * May be called from any thread; the failure is always handled on the handler's looper. The api
    * and optional arguments are ignored.
    */
   @Override
   public final void onApiConnectionFailed(ConnectionResult result, ApiDescriptor<?> api, boolean optional) {
      if (Looper.myLooper() == this.manager.handler.getLooper()) {
         this.onConnectionFailed(result);
      } else {
         this.manager.handler.post(new FailureRunnable(this, result));
      }
   }

   /**
    * When connected, the heartbeat is rescheduled only if the call actually ran or failed; a call
    * blocked on features is queued instead. When not connected, the call is queued first, so that
    * onConnectionFailed sees a non-empty queue when it replays a resolvable error.
    */
   public final void enqueue(ApiCallBase call) {
      Preconditions.checkHandlerThread(this.manager.handler);
      if (this.client.isConnected()) {
         if (this.executeIfPossible(call)) {
            this.scheduleHeartbeat();
         } else {
            this.pendingQueue.add(call);
         }
      } else {
         this.pendingQueue.add(call);
         if (this.connectionResult != null && this.connectionResult.hasResolution()) {
            this.onConnectionFailed(this.connectionResult);
         } else {
            this.connect();
         }
      }
   }

   /**
    * Ignores keys that are no longer pending, so late or duplicate messages 15 and 16 for a
    * resolved feature have no effect. Matching calls are collected first and removed afterwards,
    * so the queue is never changed while it is being iterated.
    */
   final void handleFeatureUnavailable(FeatureKey featureKey) {
      if (this.pendingFeatureKeys.remove(featureKey)) {
         this.manager.handler.removeMessages(15, featureKey);
         this.manager.handler.removeMessages(16, featureKey);
         Feature feature = featureKey.feature;
         ArrayList<ApiCallBase> unsupportedCalls = new ArrayList<>(this.pendingQueue.size());

         for (ApiCallBase call : this.pendingQueue) {
            if (call instanceof TaskApiCall) {
               Feature[] requiredFeatures = ((TaskApiCall) call).executor.features;
               if (requiredFeatures != null && ArrayUtils.contains(requiredFeatures, feature)) {
                  unsupportedCalls.add(call);
               }
            }
         }

         int size = unsupportedCalls.size();
         for (int index = 0; index < size; ++index) {
            ApiCallBase call = unsupportedCalls.get(index);
            this.pendingQueue.remove(call);
            call.failWithException(new FeatureUnavailableException(feature));
         }
      }
   }

   /**
    * The last error is cleared first and set again only when the queue is empty. Error code 4
    * fails every queued call with the sign-in-required status. Otherwise the error handler and the
    * resolver each get a chance, and only if both decline does the method either schedule retry
    * message 9 (when stopped) or fail the queue with status 17.
    */
   @Override
   public final void onConnectionFailed(ConnectionResult result) {
      Preconditions.checkHandlerThread(this.manager.handler);
      if (this.signInClient != null) {
         this.signInClient.disconnect();
      }

      this.clearLastError();
      this.manager.availability.cache.clear();
      this.notifyPendingCallbacks(result);
      if (result.errorCode == 4) {
         this.failAll(ClientHost.SIGN_IN_REQUIRED_STATUS);
      } else if (this.pendingQueue.isEmpty()) {
         this.connectionResult = result;
      } else if (!this.notifyErrorHandler(result) && !this.manager.tryResolveError(result, this.clientId)) {
         if (result.errorCode == 18) {
            this.stopped = true;
         }

         if (this.stopped) {
            this.manager.handler.sendMessageDelayed(Message.obtain(this.manager.handler, 9, this.apiKey), this.manager.retryDelay);
         } else {
            String apiName = this.apiKey.api.name;
            // The capacity is the name length plus 38, the combined length of "API: " (5) and the
            // fixed suffix (33). String.valueOf makes a null name count as the 4 characters of
            // "null".
            int capacity = String.valueOf(apiName).length() + 38;
            String message = new StringBuilder(capacity).append("API: ").append(apiName)
                  .append(" is not available on this device.").toString();
            this.failAll(new Status(17, message));
         }
      }
   }

   /**
    * Each queued call is failed before the queue is cleared, so no call is dropped without a
    * status.
    */
   public final void failAll(Status status) {
      Preconditions.checkHandlerThread(this.manager.handler);
      for (ApiCallBase call : this.pendingQueue) {
         call.failWithStatus(status);
      }

      this.pendingQueue.clear();
   }

   /**
    * Pending callbacks hear about the success before any queued call runs. Suspend messages are
    * cancelled before flushQueue, so a recovered connection does not trigger a stale retry.
    */
   final void onConnectionSucceeded() {
      this.clearLastError();
      this.notifyPendingCallbacks(ConnectionResult.RESULT_SUCCESS);
      this.cancelSuspendMessages();

      for (ClientHolder holder : this.listeners.values()) {
         try {
            if (false) {
               throw new DeadObjectException();
            }

            new TaskSource<>();
            continue;
         } catch (DeadObjectException e) {
            this.onConnectionSuspended(1);
            this.client.disconnect();
         } catch (RemoteException e) {
            continue;
         }
         break;
      }

      this.flushQueue();
      this.scheduleHeartbeat();
   }

   /**
    * Disconnects only when the client is connected, no listeners remain and the tracker holds
    * nothing pending. If results are still pending and reschedule is true, the heartbeat is posted
    * again. Returns true only when this call disconnected the client.
    */
   final boolean disconnectIfIdle(boolean reschedule) {
      boolean disconnected = false;
      Preconditions.checkHandlerThread(this.manager.handler);
      if (this.client.isConnected() && this.listeners.size() == 0) {
         if (this.pendingResultsTracker.hasPending()) {
            if (reschedule) {
               this.scheduleHeartbeat();
            }
         } else {
            this.client.disconnect();
            disconnected = true;
         }
      }
      return disconnected;
   }

   /**
    * The connection hint is ignored, and success is always handled on the handler's looper.
    */
   @Override
   public final void onConnected(Bundle connectionHint) {
      if (Looper.myLooper() == this.manager.handler.getLooper()) {
         this.onConnectionSucceeded();
      } else {
         this.manager.handler.post(new ConnectRunnable(this));
      }
   }

   /**
    * The cause is not passed on; both branches lead to the same suspension handling on the handler
    * thread.
    */
   @Override
   public final void onConnectionSuspended(int cause) {
      if (Looper.myLooper() == this.manager.handler.getLooper()) {
         this.onSuspend();
      } else {
         this.manager.handler.post(new RetryRunnable(this));
      }
   }
}
