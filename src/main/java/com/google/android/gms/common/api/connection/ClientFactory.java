/*
 * Abstract base that pairs a client type with a listener holder.
 */
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.api.BaseClient;

public abstract class ClientFactory<A extends BaseClient, L> {
   ListenerHolder<L> listenerHolder;
}
