/*
 * Single-method callback that receives the BasePendingResult whose result has been consumed.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.connection.BasePendingResult;

/**
 * Told when a pending result has been consumed.
 */
public interface ResultConsumedListener {

    void onResultConsumed(BasePendingResult<?> result);
}
