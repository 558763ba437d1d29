// Stand-in for Google Play services (ResolvingLifecycleCallback): the lifecycle callback that resolves errors
package com.google.android.gms.common.api.connection;

import java.util.HashSet;
import java.util.Set;

public class ResolvingLifecycleCallback {
    /** the API keys waiting for a resolution */
    public final Set<NamedApiKey<?>> pendingKeys = new HashSet<NamedApiKey<?>>();
}
