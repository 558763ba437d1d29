// Stand-in for Google Play services (PendingResultRegistry): the registry of pending results (its connection-lost status)
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.WeakPendingResultRegistry;

final class PendingResultRegistry {
    static final Status connectionLostStatus = WeakPendingResultRegistry.CONNECTION_LOST_STATUS;

    private PendingResultRegistry() {
    }
}
