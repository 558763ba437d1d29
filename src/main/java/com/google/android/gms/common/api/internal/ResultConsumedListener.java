package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.connection.f;

/**
 * Told when a pending result has been consumed.
 */
public interface ResultConsumedListener {

    void onResultConsumed(f<?> result);
}
