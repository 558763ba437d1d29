// Stand-in for Google Play services (FragmentLifecycleState): the lifecycle state of a host fragment
package com.google.android.gms.common.api.internal;

import android.os.Bundle;

public final class FragmentLifecycleState {
    /** the lifecycle step reached */
    public int lifecycleStage;
    /** the saved state */
    public Bundle savedState;
}
