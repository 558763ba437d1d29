// Stand-in for Google Play services (StateBoundTask): a task bound to a connection state
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.api.internal.ConnectionState;
import com.google.android.gms.common.api.internal.ClientConnection;

public abstract class StateBoundTask {
    private final ConnectionState state;

    protected StateBoundTask(ConnectionState state) {
        this.state = state;
    }

    /** the task itself; run only while the connection is still in the task's state */
    public abstract void runInState();

    /** runs the task while the connection is still in the state it was made for */
    public final void run(ClientConnection owner) {
        owner.mLock.lock();
        try {
            if (owner.state == state) runInState();
        } finally {
            owner.mLock.unlock();
        }
    }
}
