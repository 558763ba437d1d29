/*
 * Maps a failure Status to the Exception reported for it.
 */
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.api.Status;

public interface StatusExceptionFactory {
   Exception getException(Status status);
}
