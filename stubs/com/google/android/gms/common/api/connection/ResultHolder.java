// Stand-in for Google Play services (ResultHolder): a running call awaiting its result
package com.google.android.gms.common.api.connection;

final class ResultHolder {
    /** the call whose result is awaited; null once dropped */
    Object callback;
}
