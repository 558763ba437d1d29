// Stand-in for Google Play services (PendingResultRegistry): the registry of pending results (its connection-lost status)
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.br;

final class PendingResultRegistry {
    static final Status connectionLostStatus = br.bjn;

    private PendingResultRegistry() {
    }
}
