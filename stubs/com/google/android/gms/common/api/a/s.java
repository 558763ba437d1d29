// Stand-in for Google Play services (s): a listener registration call
package com.google.android.gms.common.api.a;

public abstract class s<A extends com.google.android.gms.common.api.BaseClient, L> {
}
