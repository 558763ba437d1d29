// Stand-in for Google Play services (StateBoundTask): a task bound to a connection state
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.api.a.at;
import com.google.android.gms.common.api.a.au;

public abstract class StateBoundTask {
    private final at state;

    protected StateBoundTask(at state) {
        this.state = state;
    }

    /** run the task */
    public abstract void W();

    /** runs the task while the connection is still in the state it was made for */
    public final void run(au owner) {
        owner.bhR.lock();
        try {
            if (owner.biP == state) W();
        } finally {
            owner.bhR.unlock();
        }
    }
}
