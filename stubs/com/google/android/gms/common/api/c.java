// Stand-in for Google Play services (c): any API client
package com.google.android.gms.common.api;

public interface c {
}
