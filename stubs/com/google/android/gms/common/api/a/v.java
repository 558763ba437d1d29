// Stand-in for Google Play services (v): a task API call
package com.google.android.gms.common.api.a;

public abstract class v<A extends com.google.android.gms.common.api.BaseClient, ResultT> {
}
