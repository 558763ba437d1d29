// Stand-in for Google Play services (TaskApiMethod): a task API call
package com.google.android.gms.common.api.internal;

public abstract class TaskApiMethod<A extends com.google.android.gms.common.api.BaseClient, ResultT> {
}
