/*
 * Holds one listener in a volatile field, visible across threads.
 */
package com.google.android.gms.common.api.connection;

public final class ListenerHolder<L> {
   volatile L listener;
}
