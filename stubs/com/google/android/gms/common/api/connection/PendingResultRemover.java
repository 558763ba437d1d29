// Stand-in for Google Play services (PendingResultRemover): drops a finished pending result from the registry
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.api.internal.WeakPendingResultRegistry;
import com.google.android.gms.common.api.internal.ResultConsumedListener;

public final class PendingResultRemover implements ResultConsumedListener {
    private final WeakPendingResultRegistry owner;

    public PendingResultRemover(WeakPendingResultRegistry owner) {
        this.owner = owner;
    }

    public final void onResultConsumed(BasePendingResult<?> result) {
        owner.pendingResults.remove(result);
    }
}
