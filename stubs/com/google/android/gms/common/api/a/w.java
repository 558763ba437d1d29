// Stand-in for Google Play services (w): the tracker of pending calls
package com.google.android.gms.common.api.a;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class w {
    /** the pending task sources */
    public final Map<com.google.android.gms.tasks.TaskCompletionSource<?>, Boolean> bhK = Collections.synchronizedMap(new WeakHashMap<com.google.android.gms.tasks.TaskCompletionSource<?>, Boolean>());
}
