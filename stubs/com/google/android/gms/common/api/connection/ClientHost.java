// Stand-in for Google Play services (ClientHost): the API manager as its readable clients see it
package com.google.android.gms.common.api.connection;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.GoogleApiAvailabilityCache;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ClientHost {
    static final Object lock = GoogleApiManager.lock;
    static final Status CANCELED_STATUS = GoogleApiManager.CANCELED_STATUS;
    static final Status SIGN_IN_REQUIRED_STATUS = GoogleApiManager.SIGN_IN_REQUIRED_STATUS;

    public final Handler handler;
    final Context context;
    long heartbeatDelay = 10000L;
    long retryDelay = 5000L;
    long secondaryRetryDelay = 120000L;
    LifecycleCallback activeCallback;
    final Set<ApiKey<?>> activeKeys = new HashSet<ApiKey<?>>();
    final GoogleApiAvailabilityCache availability;
    final Map<ApiKey<?>, ApiClientImpl<?>> clients = new ConcurrentHashMap<ApiKey<?>, ApiClientImpl<?>>();

    public ClientHost(Context context, Handler handler, GoogleApiAvailabilityCache availability) {
        this.context = context;
        this.handler = handler;
        this.availability = availability;
    }

    /** Asks the active lifecycle callback to resolve the error; false when there is none. */
    final boolean tryResolveError(ConnectionResult result, int clientId) {
        synchronized (lock) {
            if (activeCallback == null) return false;
        }
        activeCallback.onConnectionError(result, clientId);
        return true;
    }

    final void addLifecycleCallback(LifecycleCallback callback) {
        synchronized (lock) {
            if (activeCallback != callback) {
                activeCallback = callback;
                activeKeys.clear();
            }
            activeKeys.addAll(callback.pendingKeys);
        }
    }

    final void onResolutionSucceeded() {
        handler.sendMessage(handler.obtainMessage(3));
    }

    final void onResolutionFailed(ConnectionResult result, int clientId) {
        if (!tryResolveError(result, clientId)) handler.sendMessage(handler.obtainMessage(5, clientId, 0, result));
    }
}
