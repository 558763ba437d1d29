// Stand-in for Google Play services (ActivityLifecycleState): the lifecycle state of a host activity
package com.google.android.gms.common.api.internal;

import android.os.Bundle;

public final class ActivityLifecycleState {
    /** the lifecycle step reached (0 none, 1 created, 2 started, 3 resumed, 4 stopped) */
    public int lifecycleStage;
    /** the saved state */
    public Bundle savedState;
}
