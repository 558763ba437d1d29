package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.api.a.a_2;
import com.google.android.gms.common.api.a.ax;
import com.google.android.gms.common.api.a.j;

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
    public static final Status CANCELED_STATUS = new Status(4, "Sign-out occurred while this API call was in progress.");
    static final Status SIGN_IN_REQUIRED_STATUS = new Status(4, "The user must be signed in to make this API call.");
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
    public final AtomicInteger signOutCount = new AtomicInteger(0);
    public final Map<NamedApiKey<?>, j<?>> clients = new ConcurrentHashMap<NamedApiKey<?>, j<?>>(5, 0.75F, 1);
    /**
     * Keys whose client reported Uo(); case 10 removes exactly these.
     */
    private final Set<NamedApiKey<?>> signInRequiredKeys = new android.support.v4.util.ArraySet();
    @GuardedBy("lock")
    ResolvingLifecycleCallback activeCallback = null;
    @GuardedBy("lock")
    final Set<NamedApiKey<?>> activeKeys = new android.support.v4.util.ArraySet<>();
    final Context context;
    private final com.google.android.gms.common.GoogleApiAvailability availability;
    final com.google.android.gms.common.internal.GoogleApiAvailabilityCache availabilityCache;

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
     * Reuses the client for api.apiKey or creates one; MJ() is called either way.
     */
    private final void a(com.google.android.gms.common.api.GoogleApi<?> api) {
        NamedApiKey<?> apiKey = api.apiKey;

        j client = this.clients.get(apiKey);
        if (client == null) {
            client = new j<>(this, api);
            this.clients.put(apiKey, client);
        }
        if (client.Uo()) {
            this.signInRequiredKeys.add(apiKey);
        }
        client.MJ();
    }

    /**
     * Created once under lock. The first caller's application context is kept, not the passed
     * context.
     */
    public static GoogleApiManager getInstance(Context context) {
        synchronized(lock) {
            if(instance == null) {
                HandlerThread thread = new HandlerThread("GoogleApiHandler", 9);
                thread.start();
                Looper looper = thread.getLooper();
                instance = new GoogleApiManager(context.getApplicationContext(), looper, com.google.android.gms.common.GoogleApiAvailability.getInstance());
            }
            return instance;
        }
    }

    public final void UM() {
        this.handler.sendMessage(this.handler.obtainMessage(3));
    }

    /**
     * A different callback discards keys gathered from the previous one; the same callback only
     * adds.
     */
    public final void a(ResolvingLifecycleCallback lifecycleCallback) {
        synchronized(lock) {
            if(this.activeCallback != lifecycleCallback) {
                this.activeCallback = lifecycleCallback;
                this.activeKeys.clear();
            }

            this.activeKeys.addAll(lifecycleCallback.pendingKeys);
        }
   }

    /**
     * Uses the result's own intent when Ub(), else asks availability for one. Returns true only if
     * an intent was found and passed on.
     */
    final boolean a(ConnectionResult result, int clientId) {
        boolean shown = false;
        com.google.android.gms.common.GoogleApiAvailability availability = this.availability;
        Context context = this.context;
        PendingIntent pendingIntent;
        if (result.Ub()) {
            pendingIntent = result.bfI;
        } else {
            pendingIntent = availability.getErrorResolutionPendingIntent(context, result.bfH, 0);
        }

        if (pendingIntent != null) {
            PendingIntent intent = GoogleApiActivity.a(context, pendingIntent, clientId);
            availability.showErrorNotification(context, result.bfH, null, intent);
            shown = true;
        }

        return shown;
    }

    /**
     * When nothing could be shown, message 5 fails that client's calls with status 17.
     */
    public final void b(ConnectionResult result, int clientId) {
        if(!this.a(result, clientId)) {
            Handler handler = this.handler;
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
                    this.handler.sendMessageDelayed(this.handler.obtainMessage(12, key), this.heartbeatDelay);
                }
                break;
            }
            case 2: {
                AvailabilityRequest request = (AvailabilityRequest) msg.obj;
                // Connected or failed clients answer at once; others keep the request in bhr. The
                // loop stops at the first key with no client.
                for (NamedApiKey apiKey : request.results.keySet()) {
                    j client = this.clients.get(apiKey);
                    if (client == null) {
                        request.setResult(apiKey, new ConnectionResult(13), null);
                        break;
                    }
                    if (client.bho.isConnected()) {
                        request.setResult(apiKey, ConnectionResult.bfG, client.bho.getEndpointPackageName());
                    } else if (client.UT() != null) {
                        request.setResult(apiKey, client.UT(), null);
                    } else {
                        Preconditions.checkHandlerThread(client.bhy.handler);
                        client.bhr.add(request);
                    }
                }
                break;
            }
            case 3: {
                for (j<?> client : this.clients.values()) {
                    client.US();
                    client.MJ();
                }
                break;
            }
            case 4:
            case 8:
            case 13: {
                ApiCallEnvelope envelope = (ApiCallEnvelope) msg.obj;
                j client = this.clients.get(envelope.api.apiKey);
                if (client == null) {
                    a(envelope.api);
                    client = this.clients.get(envelope.api.apiKey);
                }
                // A Uo() client gets CANCELED_STATUS instead of running the call when the call's signOutCount differs
                // from the manager's.
                if (client.Uo() && this.signOutCount.get() != envelope.signOutCount) {
                    envelope.call.e(CANCELED_STATUS);
                    client.UR();
                    break;
                }
                client.a(envelope.call);
                break;
            }
            case 5: {
                int clientId = msg.arg1;
                ConnectionResult result = (ConnectionResult) msg.obj;
                j client = null;
                // Linear scan by bht; if no client matches, nothing is failed.
                for (j<?> api : this.clients.values()) {
                    if (api.bht == clientId) {
                        client = api;
                        break;
                    }
                }
                if (client != null) {
                    String errorString = this.availability.getErrorString(result.bfH);
                    String errorMessage = result.bfJ;
                    // 69 is the fixed text length: the 67-character prefix plus ": ".
                    int length = String.valueOf(errorString).length();
                    String text = new StringBuilder((length + 69) + String.valueOf(errorMessage).length()).append("Error resolution was canceled by the user, original error message: ").append(errorString).append(": ").append(errorMessage).toString();
                    client.d(new Status(17, text));
                    break;
                }
                new StringBuilder(76).append("Could not find API instance ").append(clientId).append(" while trying to fail enqueued calls.");
                new Exception();
                break;
            }
            case 6: {
                if (this.context.getApplicationContext() instanceof Application) {
                    a_2.a((Application) this.context.getApplicationContext());
                    a_2 tracker = a_2.UH();
                    ax notifier = new ax(this);
                    synchronized (a_2.bgC) {
                        tracker.bgF.add(notifier);
                    }
                    a_2 tracker2 = a_2.UH();
                    boolean inBackground;
                    if (!tracker2.bgE.get()) {
                        if (!com.google.android.gms.common.util.PlatformVersion.isAtLeastJellyBean()) {
                            // Below that version the app is treated as in the background.
                            inBackground = true;
                        } else {
                            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
                            ActivityManager.getMyMemoryState(info);
                            // Only the first check can set bgD, and only when importance is above
                            // IMPORTANCE_FOREGROUND (100).
                            if (!tracker2.bgE.getAndSet(true) && info.importance > 100) {
                                tracker2.bgD.set(true);
                            }
                            inBackground = tracker2.bgD.get();
                        }
                    } else {
                        inBackground = tracker2.bgD.get();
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
                a((com.google.android.gms.common.api.GoogleApi) msg.obj);
                break;
            }
            case 9: {
                if (this.clients.containsKey(msg.obj)) {
                    j client = this.clients.get(msg.obj);
                    Preconditions.checkHandlerThread(client.bhy.handler);
                    // Reconnects only clients with bhv set.
                    if (client.bhv) {
                        client.MJ();
                        break;
                    }
                }
                break;
            }
            case 10: {
                for (NamedApiKey<?> apiKey : this.signInRequiredKeys) {
                    this.clients.remove(apiKey).UR();
                }
                this.signInRequiredKeys.clear();
                break;
            }
            case 11: {
                if (this.clients.containsKey(msg.obj)) {
                    j client = this.clients.get(msg.obj);
                    Preconditions.checkHandlerThread(client.bhy.handler);
                    if (client.bhv) {
                        client.UU();
                        // Availability code 18 selects the update-in-progress text; any other code
                        // selects the generic one.
                        client.d(client.bhy.availability.isGooglePlayServicesAvailable(client.bhy.context) == 18 ? new Status(8, "Connection timed out while waiting for Google Play services update to complete.") : new Status(8, "API failed to connect while resuming due to an unknown error."));
                        client.bho.disconnect();
                        break;
                    }
                }
                break;
            }
            case 12: {
                if (this.clients.containsKey(msg.obj)) {
                    this.clients.get(msg.obj).dq(true);
                }
                break;
            }
            case 14: {
                IdleDisconnectRequest request = (IdleDisconnectRequest) msg.obj;
                NamedApiKey key = request.getApiKey();
                // Unknown keys answer FALSE instead of calling dq.
                if (!this.clients.containsKey(key)) {
                    request.getAnswer().onResult(Boolean.FALSE);
                    break;
                }
                request.getAnswer().onResult(this.clients.get(key).dq(false));
                break;
            }
            case 15: {
                NamedFeatureKey featureKey = (NamedFeatureKey) msg.obj;
                if (this.clients.containsKey(featureKey.apiKey)) {
                    j client = this.clients.get(featureKey.apiKey);
                    // Acts only on features recorded in bhw while bhv is false.
                    if (client.bhw.contains(featureKey) && !client.bhv) {
                        if (client.bho.isConnected()) {
                            client.UQ();
                            break;
                        } else {
                            client.MJ();
                            break;
                        }
                    }
                }
                break;
            }
            case 16: {
                NamedFeatureKey featureKey = (NamedFeatureKey) msg.obj;
                if (this.clients.containsKey(featureKey.apiKey)) {
                    this.clients.get(featureKey.apiKey).a(featureKey);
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
        return true;
    }
}
