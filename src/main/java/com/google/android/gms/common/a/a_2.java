package com.google.android.gms.common.a;

/**
 * Subclasses are created through static factories such as n.
 */
public abstract class a_2<T> {
    static {
        new Object();
    }

    protected a_2(String key, T defaultValue) {
    }

    public static a_2<Boolean> n(String str, boolean defaultValue) {
        return new c(str, Boolean.valueOf(defaultValue));
    }
}
