// Stand-in for Google Play services (d): the key of an API client
package com.google.android.gms.common.api;

public final class d<C> {
}
