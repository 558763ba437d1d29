package com.google.android.gms.common.api.a;

/**
 * Listener that is notified with a pending result.
 */
public interface bs {

    void a(f<?> result);
}
