/*
 * Abstract typed setting; value(String, boolean) boxes the boolean default and builds a
 * BooleanSettingValue through the protected key-and-default constructor.
 */
package com.google.android.gms.common;

/**
 * Subclasses are created through static factories such as value.
 */
public abstract class SettingValue<T> {
    static {
        new Object();
    }

    protected SettingValue(String key, T defaultValue) {
    }

    public static SettingValue<Boolean> value(String str, boolean defaultValue) {
        return new BooleanSettingValue(str, Boolean.valueOf(defaultValue));
    }
}
