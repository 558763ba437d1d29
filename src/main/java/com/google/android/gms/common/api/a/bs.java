package com.google.android.gms.common.api.a;

import com.google.android.gms.common.api.connection.BasePendingResult;

/**
 * Listener that is notified with a pending result.
 */
public interface bs {

    void a(BasePendingResult<?> result);
}
