/*
 * Holds the features a task call requires and whether missing ones are auto-resolved.
 */
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.BaseClient;

public abstract class TaskApiExecutor<A extends BaseClient, ResultT> {
   Feature[] features;
   boolean autoResolve;
}
