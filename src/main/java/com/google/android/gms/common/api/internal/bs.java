package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.connection.f;

/**
 * Listener that is notified with a pending result.
 */
public interface bs {

    void a(f<?> result);
}
