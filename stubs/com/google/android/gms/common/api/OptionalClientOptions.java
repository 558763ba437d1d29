// Stand-in for Google Play services (OptionalClientOptions): options an API may be added without
package com.google.android.gms.common.api;

public interface OptionalClientOptions {
}
