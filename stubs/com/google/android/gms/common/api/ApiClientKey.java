// Stand-in for Google Play services (ApiClientKey): the key of a client
package com.google.android.gms.common.api;

public final class ApiClientKey<C> {
}
