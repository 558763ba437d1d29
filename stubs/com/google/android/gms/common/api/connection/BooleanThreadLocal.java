// Stand-in for Google Play services (BooleanThreadLocal): a per-thread flag
package com.google.android.gms.common.api.connection;

final class BooleanThreadLocal extends ThreadLocal<Boolean> {
    protected final Boolean initialValue() {
        return Boolean.FALSE;
    }
}
