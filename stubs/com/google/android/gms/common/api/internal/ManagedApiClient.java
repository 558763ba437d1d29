// Stand-in for Google Play services (ManagedApiClient): the client of one API in the API manager
package com.google.android.gms.common.api.internal;

import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.connection.by;
import com.google.android.gms.common.api.connection.i;
import com.google.android.gms.common.api.connection.k;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class ManagedApiClient<O> implements com.google.android.gms.common.internal.g {
    private final LinkedList<QueuedApiCall> queue = new LinkedList<QueuedApiCall>();
    /** the client */
    public final com.google.android.gms.common.api.j apiClient;
    /** the manager */
    public final i manager;
    /** the availability requests waiting for the connection */
    public final Set<by> availabilityRequests = new HashSet<by>();
    /** the client id */
    public final int clientId;
    /** resuming after a suspension */
    public boolean resuming;
    /** the features waited for */
    public final List<k> pendingFeatures = new ArrayList<k>();
    private final PendingTaskTracker tracker = new PendingTaskTracker();
    private ConnectionResult lastError;

    public ManagedApiClient(i manager, com.google.android.gms.common.api.o<O> api) {
        this.manager = manager;
        this.apiClient = api.a(manager.handler.getLooper(), this);
        this.clientId = manager.bhh.getAndIncrement();
    }

    /** requires sign-in */
    public final boolean requiresSignIn() { return apiClient.Uo(); }

    /** connect */
    public final void connect() {
        if (!apiClient.SI()) apiClient.a(this);
    }

    public final void e(ConnectionResult result) {
        if (result.Uc()) onConnected();
        else onConnectionFailed(result);
    }

    /** the last connection error */
    public final ConnectionResult getLastError() { return lastError; }

    /** clear the last error */
    public final void clearLastError() { lastError = null; }

    /** fail everything and disconnect (sign-out) */
    public final void signOut() {
        failQueuedCalls(i.bgY);
        apiClient.MO();
    }

    /** enqueue a call */
    public final void enqueue(QueuedApiCall call) {
        if (apiClient.SI()) run(call);
        else {
            queue.add(call);
            if (lastError != null && lastError.Ub()) onConnectionFailed(lastError);
            else connect();
        }
    }

    private void run(QueuedApiCall call) {
        call.attachTracker(tracker, apiClient.Uo());
        try {
            call.run(this);
        } catch (android.os.DeadObjectException e) {
            onSuspended();
            apiClient.MO();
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
        if (apiClient.SI() && queue.isEmpty() && tracker.pendingTasks.isEmpty()) {
            apiClient.MO();
            return true;
        }
        return false;
    }

    /** run the queued calls */
    public final void runQueuedCalls() {
        ArrayList<QueuedApiCall> calls = new ArrayList<QueuedApiCall>(queue);
        for (QueuedApiCall call : calls) {
            if (!apiClient.SI()) return;
            queue.remove(call);
            run(call);
        }
    }

    /** a feature did not arrive in time */
    public final void onFeatureUnavailable(k featureKey) {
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
        if (!queue.isEmpty()) manager.b(result, clientId);
    }
}
