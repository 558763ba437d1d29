// Stand-in for Google Play services (BaseClient): any API client
package com.google.android.gms.common.api;

public interface BaseClient {
}
