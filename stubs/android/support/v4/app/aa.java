// Stand-in for the Android support library (aa): a task bound to a connection state
package android.support.v4.app;

import com.google.android.gms.common.api.internal.ConnectionState;
import com.google.android.gms.common.api.internal.ClientConnection;

public abstract class aa {
    private final ConnectionState state;

    protected aa(ConnectionState state) {
        this.state = state;
    }

    /** run the task */
    public abstract void W();

    /** runs the task while the connection is still in the state it was made for */
    public final void run(ClientConnection owner) {
        owner.mLock.lock();
        try {
            if (owner.state == state) W();
        } finally {
            owner.mLock.unlock();
        }
    }
}
