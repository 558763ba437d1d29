// Stand-in for Google Play services (ListenerRegistrationMethod): a listener registration call
package com.google.android.gms.common.api.internal;

public abstract class ListenerRegistrationMethod<A extends com.google.android.gms.common.api.BaseClient, L> {
}
