// Stand-in for Google Play services (PendingResultRemover): drops a finished pending result from the registry
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.api.a.br;
import com.google.android.gms.common.api.a.bs;

public final class PendingResultRemover implements bs {
    private final br owner;

    public PendingResultRemover(br owner) {
        this.owner = owner;
    }

    public final void a(BasePendingResult<?> result) {
        owner.bjp.remove(result);
    }
}
