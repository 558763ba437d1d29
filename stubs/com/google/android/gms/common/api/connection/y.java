// Stand-in for Google Play services (y): the lifecycle callback that resolves errors
package com.google.android.gms.common.api.connection;

import java.util.HashSet;
import java.util.Set;

public class y {
    /** the API keys waiting for a resolution */
    public final Set<bv<?>> bhN = new HashSet<bv<?>>();
}
