// Stand-in for Google Play services (k): a feature waited for by an API
package com.google.android.gms.common.api.connection;

public final class k {
    /** the API key */
    public final bv<?> bhz;

    public k(bv<?> key) {
        this.bhz = key;
    }
}
