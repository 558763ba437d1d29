// Stand-in for Google Play services (PendingResult): a pending API result
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.api.Status;

public class PendingResult<R> {

    /** fails the result with the status */
    public void forceFailure(Status status) {
    }
}
