/*
 * Keeps listener holders in a weak set, so holders that are no longer referenced drop out.
 */
package com.google.android.gms.common.api.connection;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class ListenerHolders {
   final Set<ListenerHolder<?>> holders = Collections.newSetFromMap(new WeakHashMap<>());
}
