// Stand-in for Google Play services (u): turns a status into an exception
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Status;

public interface u {
    Exception getException(Status status);
}
