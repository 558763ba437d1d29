// Stand-in for Google Play services (BooleanSettingValue): a boolean setting value
package com.google.android.gms.common;

public final class BooleanSettingValue extends SettingValue<Boolean> {
    BooleanSettingValue(String key, Boolean defaultValue) {
        super(key, defaultValue);
    }
}
