// Stand-in for Google Play services (bo): the lifecycle state of a host fragment
package com.google.android.gms.common.api.internal;

import android.os.Bundle;

public final class bo {
    /** the lifecycle step reached */
    public int bja;
    /** the saved state */
    public Bundle bjb;
}
