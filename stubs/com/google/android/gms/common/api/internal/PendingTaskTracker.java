// Stand-in for Google Play services (PendingTaskTracker): the tracker of pending calls
package com.google.android.gms.common.api.internal;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class PendingTaskTracker {
    /** the pending task sources */
    public final Map<com.google.android.gms.tasks.TaskCompletionSource<?>, Boolean> pendingTasks = Collections.synchronizedMap(new WeakHashMap<com.google.android.gms.tasks.TaskCompletionSource<?>, Boolean>());
}
