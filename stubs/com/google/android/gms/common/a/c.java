// Stand-in for Google Play services (c): a boolean setting value
package com.google.android.gms.common.a;

public final class c extends a_2<Boolean> {
    c(String key, Boolean defaultValue) {
        super(key, defaultValue);
    }
}
