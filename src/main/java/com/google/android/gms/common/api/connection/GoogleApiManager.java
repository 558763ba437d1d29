/*
 * Central dispatcher that owns one ManagedApiClient per NamedApiKey and drives all of them from a
 * single handler thread. Public entry points mostly post messages. handleMessage then creates and
 * connects clients, enqueues calls, answers availability and idle-disconnect requests, and fails
 * queued calls after unresolved errors. It also schedules per-key what-12 idle checks at
 * heartbeatDelay. clients is a ConcurrentHashMap so other threads may read it, while the inserts
 * and removals shown happen in connectApi and handleMessage. Case 6 registers a
 * BackgroundStateForwarder with BackgroundDetector and chooses the starting heartbeat from the
 * current background state.
 */
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.api.internal.BackgroundDetector;
import com.google.android.gms.common.api.internal.BackgroundStateForwarder;
import com.google.android.gms.common.api.internal.ManagedApiClient;

import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.concurrent.GuardedBy;

/**
 * Process-wide singleton; every message id below runs on its own GoogleApiHandler thread.
 */
public final class GoogleApiManager implements Handler.Callback {
    /**
     * Uses status code 4; case 4/8/13 fails a call with it when that call's signOutCount no longer
     * matches the manager's.
     */
    public static final Status CANCELED_STATUS = new Status(4, "Sign-out occurred while this API call was in progress.");
    static final Status SIGN_IN_REQUIRED_STATUS = new Status(4, "The user must be signed in to make this API call.");
    /**
     * Guards creation of instance and the activeCallback/activeKeys pair; handleMessage never
     * takes it.
     */
    static final Object lock = new Object();
    @GuardedBy("lock")
    private static GoogleApiManager instance;
    long retryDelay = 5000L;
    long secondaryRetryDelay = 120000L;
    /**
     * Delay in ms between what-12 messages per key: 10000 is 10 s, 300000 is 5 min.
     */
    long heartbeatDelay = 10000L;
    public final Handler handler;
    public final AtomicInteger nextClientId = new AtomicInteger(1);
    /**
     * Compared with each ApiCallEnvelope's own signOutCount in case 4/8/13; a mismatch cancels the
     * call for clients that require sign-in.
     */
    public final AtomicInteger signOutCount = new AtomicInteger(0);
    /**
     * Initial capacity 5, load factor 0.75 and concurrency level 1: sized for few keys and about
     * one writing thread.
     */
    public final Map<NamedApiKey<?>, ManagedApiClient<?>> clients = new ConcurrentHashMap<NamedApiKey<?>, ManagedApiClient<?>>(5, 0.75F, 1);
    /**
     * Keys whose client reported requiresSignIn(); case 10 removes exactly these.
     */
    private final Set<NamedApiKey<?>> signInRequiredKeys = new android.support.v4.util.ArraySet();
    @GuardedBy("lock")
    ResolvingLifecycleCallback activeCallback = null;
    @GuardedBy("lock")
    final Set<NamedApiKey<?>> activeKeys = new android.support.v4.util.ArraySet<>();
    final Context context;
    private final com.google.android.gms.common.GoogleApiAvailability availability;
    final com.google.android.gms.common.internal.GoogleApiAvailabilityCache availabilityCache;

    /**
     * Private: the only instance comes from getInstance, which passes the looper of a started
     * HandlerThread, so these messages run off the caller's thread.
     */
    private GoogleApiManager(Context context, Looper looper, com.google.android.gms.common.GoogleApiAvailability availability) {
        this.context = context;
        this.handler = new Handler(looper, this);
        this.availability = availability;
        this.availabilityCache = new com.google.android.gms.common.internal.GoogleApiAvailabilityCache(availability);
        // Queued first, so background tracking in case 6 is set up on the handler thread before
        // any other message.
        this.handler.sendMessage(this.handler.obtainMessage(6));
    }

    /**
     * Reuses the client for api.apiKey or creates one; connect() is called either way.
     */
    private final void connectApi(com.google.android.gms.common.api.GoogleApi<?> api) {
        NamedApiKey<?> apiKey = api.apiKey;

        ManagedApiClient client = this.clients.get(apiKey);
        if (client == null) {
            client = new ManagedApiClient<>(this, api);
            this.clients.put(apiKey, client);
        }
        // Also checked when an existing client is reused; the ArraySet ignores a key that is
        // already present.
        if (client.requiresSignIn()) {
            this.signInRequiredKeys.add(apiKey);
        }
        client.connect();
    }

    /**
     * Created once under lock. The first caller's application context is kept, not the passed
     * context.
     */
    public static GoogleApiManager getInstance(Context context) {
        synchronized(lock) {
            if(instance == null) {
                // 9 is passed as the thread priority. The thread is started before getLooper,
                // which blocks until the looper exists.
                HandlerThread thread = new HandlerThread("GoogleApiHandler", 9);
                thread.start();
                Looper looper = thread.getLooper();
                instance = new GoogleApiManager(context.getApplicationContext(), looper, com.google.android.gms.common.GoogleApiAvailability.getInstance());
            }
            return instance;
        }
    }

    /**
     * Posts what 3, which clears each client's last error and reconnects every registered client
     * on the handler thread.
     */
    public final void reconnectAll() {
        this.handler.sendMessage(this.handler.obtainMessage(3));
    }

    /**
     * A different callback discards keys gathered from the previous one; the same callback only
     * adds.
     */
    public final void addLifecycleCallback(ResolvingLifecycleCallback lifecycleCallback) {
        synchronized(lock) {
            if(this.activeCallback != lifecycleCallback) {
                this.activeCallback = lifecycleCallback;
                this.activeKeys.clear();
            }

            // The keys are copied in, so later changes to pendingKeys are not reflected in
            // activeKeys.
            this.activeKeys.addAll(lifecycleCallback.pendingKeys);
        }
   }

    /**
     * Uses the result's own intent when hasResolution(), else asks availability for one. Returns true only if
     * an intent was found and passed on.
     */
    final boolean tryResolveError(ConnectionResult result, int clientId) {
        boolean shown = false;
        com.google.android.gms.common.GoogleApiAvailability availability = this.availability;
        Context context = this.context;
        PendingIntent pendingIntent;
        // Example: when the result has no resolution of its own and availability returns no
        // intent, nothing is shown and false is returned.
        if (result.hasResolution()) {
            pendingIntent = result.resolution;
        } else {
            pendingIntent = availability.getErrorResolutionPendingIntent(context, result.errorCode, 0);
        }

        if (pendingIntent != null) {
            // The intent is wrapped together with clientId, the same id that case 5 matches
            // against ManagedApiClient.clientId.
            PendingIntent intent = GoogleApiActivity.getResolutionIntent(context, pendingIntent, clientId);
            availability.showErrorNotification(context, result.errorCode, null, intent);
            shown = true;
        }

        return shown;
    }

    /**
     * When nothing could be shown, message 5 fails that client's calls with status 17.
     */
    public final void resolveErrorOrFailCalls(ConnectionResult result, int clientId) {
        if(!this.tryResolveError(result, clientId)) {
            Handler handler = this.handler;
            // arg1 carries clientId and obj carries the ConnectionResult, matching how case 5
            // unpacks them.
            android.os.Message message = handler.obtainMessage(5, clientId, 0, result);
            this.handler.sendMessage(message);
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // true selects 10 s, false 5 min. Pending what-12 messages are dropped and one is
                // rescheduled per registered key.
                boolean shortTimeout = (Boolean) msg.obj;
                if (shortTimeout) {
                    this.heartbeatDelay = 10000;
                } else {
                    this.heartbeatDelay = 300000;
                }
                this.handler.removeMessages(12);
                for (NamedApiKey<?> key : this.clients.keySet()) {
                    // Example: with three keys and shortTimeout true, three what-12 messages are
                    // queued 10000 ms out, each carrying its key as obj.
                    this.handler.sendMessageDelayed(this.handler.obtainMessage(12, key), this.heartbeatDelay);
                }
                break;
            }
            case 2: {
                AvailabilityRequest request = (AvailabilityRequest) msg.obj;
                // Connected or failed clients answer at once; others keep the request in availabilityRequests. The
                // loop stops at the first key with no client.
                for (NamedApiKey apiKey : request.results.keySet()) {
                    ManagedApiClient client = this.clients.get(apiKey);
                    if (client == null) {
                        request.setResult(apiKey, new ConnectionResult(13), null);
                        break;
                    }
                    if (client.apiClient.isConnected()) {
                        request.setResult(apiKey, ConnectionResult.RESULT_SUCCESS, client.apiClient.getEndpointPackageName());
                    } else if (client.getLastError() != null) {
                        request.setResult(apiKey, client.getLastError(), null);
                    } else {
                        Preconditions.checkHandlerThread(client.manager.handler);
                        client.availabilityRequests.add(request);
                    }
                }
                break;
            }
            case 3: {
                // Every registered client has its last error cleared and then connect() called,
                // whatever its current state.
                for (ManagedApiClient<?> client : this.clients.values()) {
                    client.clearLastError();
                    client.connect();
                }
                break;
            }
            case 4:
            case 8:
            case 13: {
                ApiCallEnvelope envelope = (ApiCallEnvelope) msg.obj;
                ManagedApiClient client = this.clients.get(envelope.api.apiKey);
                // An unknown key is created and connected through connectApi and then looked up
                // again, so client is not null when it is used below.
                if (client == null) {
                    connectApi(envelope.api);
                    client = this.clients.get(envelope.api.apiKey);
                }
                // A requiresSignIn() client gets CANCELED_STATUS instead of running the call when the call's signOutCount differs
                // from the manager's.
                if (client.requiresSignIn() && this.signOutCount.get() != envelope.signOutCount) {
                    envelope.call.failWithStatus(CANCELED_STATUS);
                    // Example: the envelope captured signOutCount 0 and the manager is now at 1,
                    // so the call fails with CANCELED_STATUS, the client signs out, and nothing is
                    // enqueued.
                    client.signOut();
                    break;
                }
                // Otherwise the call goes to the client's queue; message ids 4, 8 and 13 are
                // handled identically here.
                client.enqueue(envelope.call);
                break;
            }
            case 5: {
                int clientId = msg.arg1;
                ConnectionResult result = (ConnectionResult) msg.obj;
                ManagedApiClient client = null;
                // Linear scan by clientId; if no client matches, nothing is failed.
                for (ManagedApiClient<?> api : this.clients.values()) {
                    if (api.clientId == clientId) {
                        client = api;
                        break;
                    }
                }
                if (client != null) {
                    // Both strings go through String.valueOf when sizing, and append writes a null
                    // message as the text null.
                    String errorString = this.availability.getErrorString(result.errorCode);
                    String errorMessage = result.errorMessage;
                    // 69 is the fixed text length: the 67-character prefix plus ": ".
                    int length = String.valueOf(errorString).length();
                    String text = new StringBuilder((length + 69) + String.valueOf(errorMessage).length()).append("Error resolution was canceled by the user, original error message: ").append(errorString).append(": ").append(errorMessage).toString();
                    // Status code 17 fails every queued call of that client with the combined
                    // text.
                    client.failQueuedCalls(new Status(17, text));
                    break;
                }
                new StringBuilder(76).append("Could not find API instance ").append(clientId).append(" while trying to fail enqueued calls.");
                new Exception();
                break;
            }
            case 6: {
                // Lifecycle callbacks can only be registered on an Application; otherwise
                // background tracking is skipped and heartbeatDelay stays at 10000 ms.
                if (this.context.getApplicationContext() instanceof Application) {
                    BackgroundDetector.initialize((Application) this.context.getApplicationContext());
                    BackgroundDetector detector = BackgroundDetector.getInstance();
                    BackgroundStateForwarder notifier = new BackgroundStateForwarder(this);
                    // listeners is guarded by the sInstance monitor, the same lock
                    // BackgroundDetector holds while notifying.
                    synchronized (BackgroundDetector.sInstance) {
                        detector.listeners.add(notifier);
                    }
                    boolean inBackground;
                    // If no lifecycle or trim callback has recorded the state yet, the process
                    // importance is read here instead.
                    if (!detector.backgroundStateChecked.get()) {
                        if (!com.google.android.gms.common.util.PlatformVersion.isAtLeastJellyBean()) {
                            // Below that version the app is treated as in the background.
                            inBackground = true;
                        } else {
                            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
                            ActivityManager.getMyMemoryState(info);
                            // Only the first check can set inBackground, and only when importance is above
                            // IMPORTANCE_FOREGROUND (100).
                            if (!detector.backgroundStateChecked.getAndSet(true) && info.importance > 100) {
                                detector.inBackground.set(true);
                            }
                            inBackground = detector.inBackground.get();
                        }
                    } else {
                        inBackground = detector.inBackground.get();
                    }
                    // In the foreground the interval goes to 5 min.
                    if (!inBackground) {
                        this.heartbeatDelay = 300000;
                        break;
                    }
                }
                break;
            }
            case 7: {
                connectApi((com.google.android.gms.common.api.GoogleApi) msg.obj);
                break;
            }
            case 9: {
                // Keys no longer in the map, for example after case 10 removed them, are ignored.
                if (this.clients.containsKey(msg.obj)) {
                    ManagedApiClient client = this.clients.get(msg.obj);
                    Preconditions.checkHandlerThread(client.manager.handler);
                    // Reconnects only clients with resuming set.
                    if (client.resuming) {
                        client.connect();
                        break;
                    }
                }
                break;
            }
            case 10: {
                for (NamedApiKey<?> apiKey : this.signInRequiredKeys) {
                    // Each sign-in client leaves the map before signOut(), so the next call for
                    // its key makes case 4/8/13 create a fresh client.
                    this.clients.remove(apiKey).signOut();
                }
                this.signInRequiredKeys.clear();
                break;
            }
            case 11: {
                if (this.clients.containsKey(msg.obj)) {
                    ManagedApiClient client = this.clients.get(msg.obj);
                    Preconditions.checkHandlerThread(client.manager.handler);
                    if (client.resuming) {
                        // Only a resuming client is touched: resuming stops, queued calls fail
                        // with status code 8, and the connection is dropped.
                        client.stopResuming();
                        // Availability code 18 selects the update-in-progress text; any other code
                        // selects the generic one.
                        client.failQueuedCalls(client.manager.availability.isGooglePlayServicesAvailable(client.manager.context) == 18 ? new Status(8, "Connection timed out while waiting for Google Play services update to complete.") : new Status(8, "API failed to connect while resuming due to an unknown error."));
                        client.apiClient.disconnect();
                        break;
                    }
                }
                break;
            }
            case 12: {
                if (this.clients.containsKey(msg.obj)) {
                    // what-12 idle checks pass true; requests through what 14 pass false and
                    // report the returned value.
                    this.clients.get(msg.obj).disconnectIfIdle(true);
                }
                break;
            }
            case 14: {
                IdleDisconnectRequest request = (IdleDisconnectRequest) msg.obj;
                NamedApiKey key = request.getApiKey();
                // Unknown keys answer FALSE instead of calling disconnectIfIdle.
                if (!this.clients.containsKey(key)) {
                    request.getAnswer().onResult(Boolean.FALSE);
                    break;
                }
                request.getAnswer().onResult(this.clients.get(key).disconnectIfIdle(false));
                break;
            }
            case 15: {
                NamedFeatureKey featureKey = (NamedFeatureKey) msg.obj;
                if (this.clients.containsKey(featureKey.apiKey)) {
                    ManagedApiClient client = this.clients.get(featureKey.apiKey);
                    // Acts only on features recorded in pendingFeatures while resuming is false.
                    if (client.pendingFeatures.contains(featureKey) && !client.resuming) {
                        // A connected client runs its queued calls directly; a disconnected one
                        // reconnects first.
                        if (client.apiClient.isConnected()) {
                            client.runQueuedCalls();
                            break;
                        } else {
                            client.connect();
                            break;
                        }
                    }
                }
                break;
            }
            case 16: {
                NamedFeatureKey featureKey = (NamedFeatureKey) msg.obj;
                if (this.clients.containsKey(featureKey.apiKey)) {
                    // Unknown keys are ignored; a known client handles the unavailable feature
                    // itself.
                    this.clients.get(featureKey.apiKey).onFeatureUnavailable(featureKey);
                    break;
                }
                break;
            }
            default: {
                int what = msg.what;
                // Returning false lets Handler fall back to its own handleMessage.
                new StringBuilder(31).append("Unknown message id: ").append(what);
                return false;
            }
        }
        // Returning true tells Handler that the message was consumed.
        return true;
    }
}
