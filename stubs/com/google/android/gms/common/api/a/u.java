// Stand-in for Google Play services (u): turns a status into an exception
package com.google.android.gms.common.api.a;

import com.google.android.gms.common.api.Status;

public interface u {
    Exception getException(Status status);
}
