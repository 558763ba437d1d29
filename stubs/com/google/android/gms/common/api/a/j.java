// Stand-in for Google Play services (j): the client of one API in the API manager
package com.google.android.gms.common.api.a;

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

public final class j<O> implements com.google.android.gms.common.internal.ConnectionReportCallbacks {
    private final LinkedList<aq> queue = new LinkedList<aq>();
    /** the client */
    public final com.google.android.gms.common.api.ApiClient bho;
    /** the manager */
    public final GoogleApiManager bhy;
    /** the availability requests waiting for the connection */
    public final Set<AvailabilityRequest> bhr = new HashSet<AvailabilityRequest>();
    /** the client id */
    public final int bht;
    /** resuming after a suspension */
    public boolean bhv;
    /** the features waited for */
    public final List<NamedFeatureKey> bhw = new ArrayList<NamedFeatureKey>();
    private final w tracker = new w();
    private ConnectionResult lastError;

    public j(GoogleApiManager manager, com.google.android.gms.common.api.GoogleApi<O> api) {
        this.bhy = manager;
        this.bho = api.a(manager.handler.getLooper(), this);
        this.bht = manager.nextClientId.getAndIncrement();
    }

    /** requires sign-in */
    public final boolean Uo() { return bho.requiresSignIn(); }

    /** connect */
    public final void MJ() {
        if (!bho.isConnected()) bho.a(this);
    }

    public final void onReportResult(ConnectionResult result) {
        if (result.Uc()) dS();
        else b(result);
    }

    /** the last connection error */
    public final ConnectionResult UT() { return lastError; }

    /** clear the last error */
    public final void US() { lastError = null; }

    /** fail everything and disconnect (sign-out) */
    public final void UR() {
        d(GoogleApiManager.CANCELED_STATUS);
        bho.disconnect();
    }

    /** enqueue a call */
    public final void a(aq call) {
        if (bho.isConnected()) run(call);
        else {
            queue.add(call);
            if (lastError != null && lastError.Ub()) b(lastError);
            else MJ();
        }
    }

    private void run(aq call) {
        call.a(tracker, bho.requiresSignIn());
        try {
            call.a(this);
        } catch (android.os.DeadObjectException e) {
            UP();
            bho.disconnect();
        }
    }

    /** fail every queued call */
    public final void d(Status status) {
        for (aq call : queue) call.e(status);
        queue.clear();
    }

    /** stop resuming */
    public final void UU() {
        if (bhv) {
            bhy.handler.removeMessages(11, this);
            bhy.handler.removeMessages(9, this);
            bhv = false;
        }
    }

    /** disconnect when idle; true when disconnected */
    public final boolean dq(boolean reschedule) {
        if (bho.isConnected() && queue.isEmpty() && tracker.bhK.isEmpty()) {
            bho.disconnect();
            return true;
        }
        return false;
    }

    /** run the queued calls */
    public final void UQ() {
        ArrayList<aq> calls = new ArrayList<aq>(queue);
        for (aq call : calls) {
            if (!bho.isConnected()) return;
            queue.remove(call);
            run(call);
        }
    }

    /** a feature did not arrive in time */
    public final void a(NamedFeatureKey featureKey) {
        bhw.remove(featureKey);
    }

    /** connected */
    public final void dS() {
        US();
        UU();
        UQ();
    }

    /** suspended */
    public final void UP() {
        US();
        bhv = true;
    }

    /** connection failed */
    public final void b(ConnectionResult result) {
        lastError = result;
        // The manager tries to resolve the error, or fails the queued calls with it.
        if (!queue.isEmpty()) bhy.b(result, bht);
    }
}
