// Stand-in for Google Play services (bg): the lifecycle state of a host activity
package com.google.android.gms.common.api.internal;

import android.os.Bundle;

public final class bg {
    /** the lifecycle step reached (0 none, 1 created, 2 started, 3 resumed, 4 stopped) */
    public int bja;
    /** the saved state */
    public Bundle bjb;
}
