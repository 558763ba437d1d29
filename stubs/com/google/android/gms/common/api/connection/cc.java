// Stand-in for Google Play services (cc): a per-thread flag
package com.google.android.gms.common.api.connection;

final class cc extends ThreadLocal<Boolean> {
    protected final Boolean initialValue() {
        return Boolean.FALSE;
    }
}
