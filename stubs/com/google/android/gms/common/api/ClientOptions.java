// Stand-in for Google Play services (ClientOptions): the options of an API
package com.google.android.gms.common.api;

public interface ClientOptions {
}
