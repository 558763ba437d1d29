// Stand-in for Google Play services (ManagedApiClient): the client of one API in the API manager
package com.google.android.gms.common.api.internal;

import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.connection.AvailabilityRequest;
import com.google.android.gms.common.api.connection.GoogleApiManager;
import com.google.android.gms.common.api.connection.NamedFeatureKey;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class ManagedApiClient<O> implements com.google.android.gms.common.internal.ConnectionReportCallbacks {
    private final LinkedList<QueuedApiCall> queue = new LinkedList<QueuedApiCall>();
    /** the client */
    public final com.google.android.gms.common.api.ApiClient apiClient;
    /** the manager */
    public final GoogleApiManager manager;
    /** the availability requests waiting for the connection */
    public final Set<AvailabilityRequest> availabilityRequests = new HashSet<AvailabilityRequest>();
    /** the client id */
    public final int clientId;
    /** resuming after a suspension */
    public boolean resuming;
    /** the features waited for */
    public final List<NamedFeatureKey> pendingFeatures = new ArrayList<NamedFeatureKey>();
    private final PendingTaskTracker tracker = new PendingTaskTracker();
    private ConnectionResult lastError;

    public ManagedApiClient(GoogleApiManager manager, com.google.android.gms.common.api.GoogleApi<O> api) {
        this.manager = manager;
        this.apiClient = api.buildClient(manager.handler.getLooper(), this);
        this.clientId = manager.nextClientId.getAndIncrement();
    }

    /** requires sign-in */
    public final boolean requiresSignIn() { return apiClient.requiresSignIn(); }

    /** connect */
    public final void connect() {
        if (!apiClient.isConnected()) apiClient.connect(this);
    }

    public final void onReportResult(ConnectionResult result) {
        if (result.isSuccess()) onConnected();
        else onConnectionFailed(result);
    }

    /** the last connection error */
    public final ConnectionResult getLastError() { return lastError; }

    /** clear the last error */
    public final void clearLastError() { lastError = null; }

    /** fail everything and disconnect (sign-out) */
    public final void signOut() {
        failQueuedCalls(GoogleApiManager.CANCELED_STATUS);
        apiClient.disconnect();
    }

    /** enqueue a call */
    public final void enqueue(QueuedApiCall call) {
        if (apiClient.isConnected()) run(call);
        else {
            queue.add(call);
            if (lastError != null && lastError.hasResolution()) onConnectionFailed(lastError);
            else connect();
        }
    }

    private void run(QueuedApiCall call) {
        call.attachTracker(tracker, apiClient.requiresSignIn());
        try {
            call.run(this);
        } catch (android.os.DeadObjectException e) {
            onSuspended();
            apiClient.disconnect();
        }
    }

    /** fail every queued call */
    public final void failQueuedCalls(Status status) {
        for (QueuedApiCall call : queue) call.failWithStatus(status);
        queue.clear();
    }

    /** stop resuming */
    public final void stopResuming() {
        if (resuming) {
            manager.handler.removeMessages(11, this);
            manager.handler.removeMessages(9, this);
            resuming = false;
        }
    }

    /** disconnect when idle; true when disconnected */
    public final boolean disconnectIfIdle(boolean reschedule) {
        if (apiClient.isConnected() && queue.isEmpty() && tracker.pendingTasks.isEmpty()) {
            apiClient.disconnect();
            return true;
        }
        return false;
    }

    /** run the queued calls */
    public final void runQueuedCalls() {
        ArrayList<QueuedApiCall> calls = new ArrayList<QueuedApiCall>(queue);
        for (QueuedApiCall call : calls) {
            if (!apiClient.isConnected()) return;
            queue.remove(call);
            run(call);
        }
    }

    /** a feature did not arrive in time */
    public final void onFeatureUnavailable(NamedFeatureKey featureKey) {
        pendingFeatures.remove(featureKey);
    }

    /** connected */
    public final void onConnected() {
        clearLastError();
        stopResuming();
        runQueuedCalls();
    }

    /** suspended */
    public final void onSuspended() {
        clearLastError();
        resuming = true;
    }

    /** connection failed */
    public final void onConnectionFailed(ConnectionResult result) {
        lastError = result;
        // The manager tries to resolve the error, or fails the queued calls with it.
        if (!queue.isEmpty()) manager.resolveErrorOrFailCalls(result, clientId);
    }
}
